/*
 * Lookup tables that map server codes to display text or drawable resources, covering evaluation
 * grades, order states and status-flow images. Each enum pairs a key with a value and offers a
 * static reverse lookup. That lookup scans values() in order and falls back to an empty string or
 * 0 when nothing matches. The fields are public and have setters, so a change made through them is
 * seen by every later lookup in the process.
 */
package com.raltalor.housekeeping.hand;

import com.raltalor.housekeeping.R;

public interface InterFace {

    enum EVALUATE_STATE {
        // 评价等级
        UP("good", "好评"), DOWN("bad", "差评"), MIDDLE("neutral", "中评");
        public String code;
        public String type;

        /**
         * The second argument is stored in type, so getType returns the display label, not the
         * code.
         */
        EVALUATE_STATE(String code, String msg) {
            this.code = code;
            this.type = msg;
        }

        /**
         * @return the code
         */
        public String getCode() {
            return code;
        }

        /**
         * @param code the code to set
         */
        public void setCode(String code) {
            // Enum constants are shared singletons, so this changes the code for every user of
            // that constant and alters what getType(String) matches.
            this.code = code;
        }

        /**
         * @return the type
         */
        public String getType() {
            return type;
        }

        /**
         * @param msg the type to set
         */
        public void setType(String msg) {
            this.type = msg;
        }

        /**
         * Maps a grade code to its label, so "bad" returns DOWN's label. Unknown codes return an
         * empty string, and so does null, since equals on a stored code is false for it.
         */
        public static String getType(String code) {
            String msg = "";
            for (EVALUATE_STATE rc : values())
                if (rc.code.equals(code)) {
                    msg = rc.type;
                    break;
                }
            return msg;
        }
    }

    /**
     * Order lifecycle states. Going by their messages, the codes are grouped in hundreds: 100–106
     * track an order up to service completion, 200–201 are completion confirmations, 300–303 are
     * cancellations and refusals, 400–404 are refund stages and 500–501 are deletions.
     */
    enum ORDER_STATE {
        NO_PAY(100, "等待支付"), PAY_SUCCESS(101, "付款成功"), SERVICE_CONFIRMATION(
                102, "服务机构确认"), PERESON_CONFIRMATION(103, "服务人员确认"), SERVICE_ACTION(
                104, "服务人员已出发"), START_SERVICE(105, "开始服务"), COMPLETE(106,
                "服务完成"), MEMBER_CONFIRMATION(200, "会员确认完成"), SERVICE_AUTOMATIC_CONFIRMATION(
                201, "系统自动确认完成"), MEMBER_CANCEL(300, "会员取消订单"), PAY_OVER_TIME(
                301, "支付超时取消订单"), SERVICE_CANCEL(302, "服务机构拒绝"), PERESON_CANCEL(
                303, "服务人员拒绝"), REFUND_AUDIT(400, "退款审核中"), NO_REFUND(401,
                "退款未通过"), REFUNDING(402, "退款处理中"), REFUND_FAILURE(403, "退款失败"), REFUND(
                404, "退款成功"), MEMBER_DELETE(500, "会员删除订单"), SERVICE(501,
                "服务机构删除订单"),;
        public int code;
        public String type;

        ORDER_STATE(int code, String msg) {
            this.code = code;
            this.type = msg;
        }

        /**
         * @return the code
         */
        public int getCode() {
            return code;
        }

        /**
         * @param code the code to set
         */
        public void setCode(int code) {
            this.code = code;
        }

        /**
         * @return the type
         */
        public String getType() {
            return type;
        }

        /**
         * @param msg the type to set
         */
        public void setType(String msg) {
            this.type = msg;
        }

        /**
         * Matches codes exactly with ==, so 301 returns PAY_OVER_TIME's message, while a code
         * between groups such as 107 returns an empty string.
         */
        public static String getType(int code) {
            String msg = "";
            for (ORDER_STATE rc : values())
                if (rc.code == code) {
                    msg = rc.type;
                    break;
                }
            return msg;
        }
    }

    /**
     * Maps status-flow keys to drawable resource ids; each key is the same text as the name of the
     * resource it points to.
     */
    enum STATUS_FLOW_IMAGE {
        STATUSFLOW_1("statusflow_1", R.drawable.statusflow_1), STATUSFLOW_2(
                "statusflow_2", R.drawable.statusflow_2), STATUSFLOW_3(
                "statusflow_3", R.drawable.statusflow_3), STATUSFLOW_3_1(
                "statusflow_3_1", R.drawable.statusflow_3_1), STATUSFLOW_3_2(
                "statusflow_3_2", R.drawable.statusflow_3_2), STATUSFLOW_3_3(
                "statusflow_3_3", R.drawable.statusflow_3_3), STATUSFLOW_3_4(
                "statusflow_3_4", R.drawable.statusflow_3_4), STATUSFLOW_4(
                "statusflow_4", R.drawable.statusflow_4), STATUSFLOW_5(
                "statusflow_5", R.drawable.statusflow_5), STATUSFLOW_5_1(
                "statusflow_5_1", R.drawable.statusflow_5_1), STATUSFLOW_6(
                "statusflow_6", R.drawable.statusflow_6),;
        public String type;
        public int drawable;

        STATUS_FLOW_IMAGE(String type, int drawable) {
            this.type = type;
            this.drawable = drawable;
        }

        /**
         * @return the type
         */
        public String getType() {
            return type;
        }

        /**
         * @param type the type to set
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * @return the drawable
         */
        public int getDrawable() {
            return drawable;
        }

        /**
         * @param drawable the drawable to set
         */
        public void setDrawable(int drawable) {
            this.drawable = drawable;
        }

        /**
         * Returns the drawable id for a key, so "statusflow_3_1" gives R.drawable.statusflow_3_1.
         * An unknown key returns 0, so check for 0 before using the result as a resource.
         */
        public static int getImageView(String type) {
            int image = 0;
            for (STATUS_FLOW_IMAGE rc : values())
                if (rc.type.equals(type)) {
                    image = rc.drawable;
                    break;
                }
            return image;
        }
    }

}
