/*
 * Paged list of merchant notices. Body wraps one page: the content list, a total count and
 * first/last page flags. Each Content carries a title, images, text, a link, a show rule and
 * millisecond timestamps. A Content is read-only here, so the client keeps any record of what it
 * has already shown elsewhere.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

/**
 * 商户消息(公告)
 */
public class MerMessage extends JsonHeader {

    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * Null rather than empty when the reply has no content key, so do a null check before
         * iterating.
         */
        private List<Content> content;
        /**
         * A separate count from the server, so it need not equal content.size() for the current
         * page.
         */
        private int totalElements;
        private boolean firstPage;
        private boolean lastPage;

        public List<Content> getContent() {
            return content;
        }

        public int getTotalElements() {
            return totalElements;
        }

        public boolean getFirstPage() {
            return firstPage;
        }

        public boolean getLastPage() {
            return lastPage;
        }
    }

    /**
     * show_status: "1" 只弹一次, "2" 一天内不再弹; 时间均为毫秒数, issued_time 为0时用 create_time
     */
    public static class Content {
        private String nt_id;
        private String title;
        private String title_img;
        private String message_img;
        private String content;
        private String link;
        /**
         * Held as a string, so compare it with "1" or "2" as text; it is null when absent.
         */
        private String show_status;
        /**
         * The long fields here are epoch milliseconds, and any of them reads 0 when its key is
         * missing.
         */
        private long valid_begin_time;
        private long valid_end_time;
        /**
         * As a primitive long, a missing key reads 0, which is exactly the case that sends callers
         * to create_time.
         */
        private long issued_time;
        private long create_time;

        public String getNt_id() {
            return nt_id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public String getMessage_img() {
            return message_img;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getShow_status() {
            return show_status;
        }

        public long getValid_begin_time() {
            return valid_begin_time;
        }

        public long getValid_end_time() {
            return valid_end_time;
        }

        public long getIssued_time() {
            return issued_time;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
