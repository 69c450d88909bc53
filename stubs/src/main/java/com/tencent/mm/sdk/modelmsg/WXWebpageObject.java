package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's web page object: the link a shared message opens.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
