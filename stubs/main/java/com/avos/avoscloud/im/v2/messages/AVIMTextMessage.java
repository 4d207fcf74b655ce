// Stand-in for LeanCloud's AVIMTextMessage (not served): type -1, text and attributes.
package com.avos.avoscloud.im.v2.messages;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.HashMap;
import java.util.Map;

public class AVIMTextMessage extends AVIMTypedMessage {
    private String text;
    private Map<String, Object> attrs;

    @Override
    public int getMessageType() {
        return -1;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    @Override
    public String getContent() {
        Map<String, Object> content = new HashMap<>();
        content.put("_lctype", getMessageType());
        content.put("_lctext", text);
        content.put("_lcattrs", attrs);
        return JSON.toJSONString(content);
    }
}
