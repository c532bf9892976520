/*
 * Message record built from many fields; the constructor appends any jump URL to the body text as
 * a labelled line. getInnerContent then splits that body into label and value pairs on the
 * full-width colon and caches the list on first use.
 */
package com.briterel.aa.entry;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppMsgInfo {
    public String createTime;
    public String JumpManualUrl;
    public String sendTime;
    public String enable;
    public String id;
    public String keyword;
    public String mechanId;
    public String msgContent;
    public String title;
    public String msgTitle;
    public int msgType;
    public String orderId;
    public String policyId;
    public String remark;
    public String updateBy;
    public String updateTime;
    public String url;
    public String pushUrl;
    public String mechanMsgId;
    public List<String> extraContent;
    public String img;
    public String summary;
    public String waitPayOrder;
    public boolean hasReaded;
    /**
     * Filled lazily by getInnerContent and never rebuilt, so later edits to the public msgContent
     * field are not reflected.
     */
    private List<ContentInfo> mInnerContent;
    public static final String LINK = "链接：";

    public static class ContentInfo {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        private ContentInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public AppMsgInfo(String jumpUrl, String createTime, String sendTime, String enable, String id, String keyword, String mechanId, String msgContent, String title, String msgTitle, int msgType, String orderId, String policyId, boolean hasReaded, String remark, String updateBy, String updateTime, String url, String pushUrl, String mechanMsgId, List<String> extraContent, String img, String summary, String waitPayOrder) {
        this.createTime = createTime;
        this.JumpManualUrl = jumpUrl;
        this.sendTime = sendTime;
        this.enable = enable;
        this.id = id;
        this.keyword = keyword;
        this.mechanId = mechanId;
        // With a non-empty jumpUrl, the body gains a final line starting with LINK, which
        // getInnerContent later turns into its own pair.
        this.msgContent = TextUtils.isEmpty(jumpUrl) ? msgContent : msgContent + "\n" + LINK + JumpManualUrl;
        this.title = title;
        this.msgTitle = msgTitle;
        this.msgType = msgType;
        this.orderId = orderId;
        this.policyId = policyId;
        this.remark = remark;
        this.updateBy = updateBy;
        this.updateTime = updateTime;
        this.url = url;
        this.pushUrl = pushUrl;
        this.mechanMsgId = mechanMsgId;
        this.extraContent = extraContent;
        this.img = img;
        this.summary = summary;
        this.waitPayOrder = waitPayOrder;
        this.hasReaded = hasReaded;
    }


    public List<ContentInfo> getInnerContent(){
        if(mInnerContent != null){
            return mInnerContent;
        }
        mInnerContent = new ArrayList<>();
        if(msgContent != null){
            String[] arrays = msgContent.split("\n");
            for (String s : arrays) {
                // Limit 2 splits only at the first full-width colon, and the colon stays on the
                // key: "名称：A：B" gives key "名称：" and value "A：B".
                String [] v = s.split("：",2);
                // A colon-free line is joined to the previous value with a newline, so "标题：你好\n续行"
                // yields one pair with value "你好\n续行". Colon-free lines before any pair are
                // dropped.
                if(v.length == 1 && mInnerContent.size()>0){
                    ContentInfo last = mInnerContent.get(mInnerContent.size() -1);
                    last.value += "\n"+s;
                }else if (v.length == 2){
                    mInnerContent.add(new ContentInfo(v[0]+"：",v[1]));
                }
            }
        }
        return mInnerContent;
    }

}
