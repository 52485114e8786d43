/*
 * One content part of an article, a MIME type with its data.
 */
package com.mirozo.qzqfightoutside.community.bean;

import com.google.gson.annotations.Expose;

public class RichContentBean {

    public String mime;
    public String data;
    @Expose(deserialize = false)
    public String path;
}
