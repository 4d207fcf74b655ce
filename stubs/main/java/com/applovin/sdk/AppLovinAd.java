// Stand-in for an AppLovin ad (ad service, not rebuilt).
package com.applovin.sdk;

public class AppLovinAd {
}
