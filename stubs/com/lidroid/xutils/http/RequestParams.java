package com.lidroid.xutils.http;

// Stand-in for xUtils 2's RequestParams: the form body pairs, in order.

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(NameValuePair pair) {
        bodyParams.add(pair);
    }

    public void addBodyParameter(List<NameValuePair> pairs) {
        bodyParams.addAll(pairs);
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }
}
