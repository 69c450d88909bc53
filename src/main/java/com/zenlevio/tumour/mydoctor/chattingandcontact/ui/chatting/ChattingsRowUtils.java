/*
 * Maps an ECMessage type, and for row types also its direction, to integer codes used by the
 * chatting rows. Only TXT, VOICE, FILE and IMAGE get specific results. Every other type falls
 * through to a default value.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.ChattingRowType;
import com.yuntongxun.ecsdk.ECMessage;

public class ChattingsRowUtils {

    /**
     * 根据ECMessage类型返回对应的内容类型
     *
     * @param type ECMessage类型
     * @return
     */
    public static int getChattingMessageType(ECMessage.Type type) {

        // Each handled type returns its own fixed number. Any other type, including null, returns
        // 0.
        if (type == ECMessage.Type.TXT) {
            return 2000;
        } else if (type == ECMessage.Type.VOICE) {
            return 60;
        } else if (type == ECMessage.Type.FILE) {
            return 1024;
        } else if (type == ECMessage.Type.IMAGE) {
            return 200;
        }
        return 0;
    }

    /**
     * 根据ECMessage的消息类型跟消息方向返回对应的IMessage类型
     *
     * @param message ECMessage
     * @return IMessage类型
     */
    static Integer getMessageRowType(ECMessage message) {

        // The message must be non-null, since its type and direction are read immediately.
        ECMessage.Type type = message.getType();
        ECMessage.Direction direction = message.getDirection();
        if (type == ECMessage.Type.TXT) {
            // Any direction other than RECEIVE, including null, selects the TRANSMIT row. For
            // example, a VOICE message with RECEIVE gives VOICE_ROW_RECEIVED's ID, while the same
            // message with SEND gives VOICE_ROW_TRANSMIT's ID.
            return direction == ECMessage.Direction.RECEIVE ? ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId()
                    : ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId();

        } else if (type == ECMessage.Type.VOICE) {

            return direction == ECMessage.Direction.RECEIVE ? ChattingRowType.VOICE_ROW_RECEIVED.getId()
                    : ChattingRowType.VOICE_ROW_TRANSMIT.getId();
        } else if (type == ECMessage.Type.FILE) {
            return direction == ECMessage.Direction.RECEIVE ? ChattingRowType.FILE_ROW_RECEIVED.getId()
                    : ChattingRowType.FILE_ROW_TRANSMIT.getId();
        } else if (type == ECMessage.Type.IMAGE) {
            return direction == ECMessage.Direction.RECEIVE ? ChattingRowType.IMAGE_ROW_RECEIVED.getId()
                    : ChattingRowType.IMAGE_ROW_TRANSMIT.getId();
        }
        // Unhandled types return -1, boxed as an Integer, so callers can tell them apart from real
        // row IDs.
        return -1;
    }

}
