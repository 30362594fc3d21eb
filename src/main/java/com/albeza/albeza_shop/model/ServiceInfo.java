/*
 * Reply with the products a merchant can choose when applying. The body carries agentNo,
 * parentNode and a res page whose content is an array of Content entries. Each Content holds
 * server fields plus a local isApply flag that callers toggle to record a selection. The page
 * flags are primitive booleans and read false when absent.
 */
package com.albeza.albeza_shop.model;

/**
 * 进件可选的产品(服务)
 */
public class ServiceInfo extends JsonHeader {

    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String agentNo;
        private String parentNode;
        /**
         * Null when the reply has no res key, so check it before reading content.
         */
        private Res res;

        public String getAgentNo() {
            return agentNo;
        }

        public String getParentNode() {
            return parentNode;
        }

        public Res getRes() {
            return res;
        }

        public static class Res {
            /**
             * An array here, unlike the List used by the other service replies; it is null when
             * absent, so check it before reading length.
             */
            private Content[] content;
            private boolean firstPage;
            private boolean lastPage;

            public Content[] getContent() {
                return content;
            }

            public boolean getFirstPage() {
                return firstPage;
            }

            public boolean getLastPage() {
                return lastPage;
            }

            public static class Content {
                private String bp_id;
                private String bp_name;
                private String bp_type;
                private String remark;
                private String link;
                private boolean isApply;     //本地: 已选中

                public String getBp_id() {
                    return bp_id;
                }

                public String getBp_name() {
                    return bp_name;
                }

                public String getBp_type() {
                    return bp_type;
                }

                public String getRemark() {
                    return remark;
                }

                public String getLink() {
                    return link;
                }

                /**
                 * Reads false unless the reply or a call to setIsApply sets it.
                 */
                public boolean getIsApply() {
                    return isApply;
                }

                /**
                 * Changes only this entry and clears no other entry, so keeping a single selection
                 * means resetting the flag on every other Content.
                 */
                public void setIsApply(boolean isApply) {
                    this.isApply = isApply;
                }
            }
        }
    }
}
