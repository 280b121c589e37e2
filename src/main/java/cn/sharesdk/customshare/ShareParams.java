/*
 * Mutable holder of share content, filled through setters and read by the sharers. ShareToTencent
 * takes title, text and imageUrl, and uses titleUrl as the link, falling back to url when titleUrl
 * is empty. All fields start as null or 0, so from means news when it is never set.
 */
package cn.sharesdk.customshare;

/**
 * What is shared: title, link, text and image, plus the share type and where the share started
 * (0 news, 1 invite).
 */
public class ShareParams {
    private String title;
    private String titleUrl;
    private String text;
    /**
     * Optional. When it is empty, the QQ bundle leaves out the image key and the QZone bundle
     * carries an empty image list.
     */
    private String imageUrl;
    private String imagePath;
    private String url;
    private int shareType;
    private int from;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
