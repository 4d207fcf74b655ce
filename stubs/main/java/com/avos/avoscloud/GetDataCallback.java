// Stand-in for LeanCloud's GetDataCallback (not served).
package com.avos.avoscloud;

public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}
