/*
 * Share payload, built either empty or by copying the share fields out of a JsModel.JsParams.
 */
package com.pelbefen.century.model;

import com.pelbefen.century.net.Result;

public class ShareModel extends Result{

    private String title;
    private String sub_title;
    private String img_url;
    private String url;
    private String path;
    private String share_type;

    public String title() { return title; }
    public String sub_title() { return sub_title; }
    public String img_url() { return img_url; }
    public String url() { return url; }
    public String path() { return path; }
    public String share_type() { return share_type; }

    /**
     * The only setter; the other fields change only through the copying constructor.
     */
    public void setShareType(String shareType) {
        share_type = shareType;
    }

    public ShareModel() {
    }

    public ShareModel(JsModel.JsParams params) {
        // A null params leaves every field null rather than throwing.
        if (params == null){
            return;
        }
        share_type = params.share_type();
        title = params.title();
        sub_title = params.sub_title();
        img_url = params.img_url();
        url = params.url();
        path = params.path();
    }


}
