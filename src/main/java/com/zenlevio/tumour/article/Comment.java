/*
 * Holds one comment as delivered. Only the like count and the like flag have setters, so those two
 * can be changed after the comment is loaded; the other fields are never written by this class.
 */
package com.zenlevio.tumour.article;

/**
 * A reader's comment on an article, as the comment lists hand it back: its author, text, date and
 * likes (hasZan above 0 when the user has liked it).
 */
public class Comment {

    private String id;
    private String authorName;
    private String authorHead;
    private String content;
    private String date;
    private int zanCount;
    private int hasZan;

    public String getId() {
        return id;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorHead() {
        return authorHead;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getZanCount() {
        return zanCount;
    }

    /**
     * Liking or unliking locally can update the count and hasZan together here.
     */
    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getHasZan() {
        return hasZan;
    }

    public void setHasZan(int hasZan) {
        this.hasZan = hasZan;
    }
}
