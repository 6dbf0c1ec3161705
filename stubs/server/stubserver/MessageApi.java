package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer.ApiError;
import stubserver.ApiServer.Req;
import stubserver.Model.Message;
import stubserver.Model.Task;
import stubserver.Model.User;

/** Replacement API server (stands in for the app's API server, see ApiServer), its part for the user's messages: made by what happens to their orders, profile and qualifications; listed, read and deleted. */
public class MessageApi {
    private final ApiServer s;

    MessageApi(ApiServer s) {
        this.s = s;
        s.api.put("/security/labor/messagelist", r -> {
            String filter = r.p("messageStatus", "");
            List<Message> list = new ArrayList<>();
            for (Message m : r.user().messages) if (filter.isEmpty() || filter.equals(m.status)) list.add(m);
            Collections.reverse(list);
            return ApiServer.page(list, r);
        });
        s.api.put("/security/labor/savemessage", r -> { read(message(r)); return null; });
        s.api.put("/security/labor/delmessage", r -> { r.user().messages.remove(message(r)); return null; });
        s.api.put("/security/labor/readallmessage", r -> {
            for (Message m : r.user().messages) read(m);
            return null;
        });
    }

    private Message message(Req r) {
        String id = r.p("id");
        for (Message m : r.user().messages) if (m.id.equals(id)) return m;
        throw new ApiError("1", "消息不存在");
    }

    private static void read(Message m) {
        m.status = "HAVE_READ";
        m.statusName = "已读";
    }

    int unread(User u) {
        int n = 0;
        for (Message m : u.messages) if ("NOT_READ".equals(m.status)) n++;
        return n;
    }

    static String typeName(String type) {
        switch (type) {
            case "WORK_REMIND": return "工作提醒";
            case "SETTLEMENT_STATUS_UPDATE": return "结算通知";
            case "RECEIVE_TASK_FAILD": return "接单失败";
            case "NEW_TASK": return "新任务";
            case "ADMIN_CALL": return "任务邀请";
            case "VERIFY_REALNAME_STATUS_UPDATE": return "实名审核";
            case "VERIFY_STATUS_UPDATE": return "资质审核";
            case "JUMP_WEB_INTERVIEW": return "面试通知";
            case "JUMP_WEB": return "活动";
            default: return "系统消息";
        }
    }

    /** A passed qualification: an open task of that work type, which the user may now take, as a "新任务" message. */
    void newTask(User u, String workTypeId) {
        for (Task t : s.data.tasks) {
            if (t.workTypeId.equals(workTypeId) && !t.ended()) {
                send(u, "NEW_TASK", "新任务", "「" + t.title + "」正在招人，您已可以领取。", null, t.id, null);
                return;
            }
        }
    }

    /** A new unread message for the user (type = one the app routes on, see MessageDispatcher). */
    void send(User u, String type, String title, String content, String orderId, String taskId, String url) {
        Message m = new Message();
        m.id = s.nextId("");
        m.messageNo = m.id;
        m.userId = u.info.id;
        m.type = type;
        m.typeName = typeName(type);
        m.title = title;
        m.content = content;
        m.ctime = ApiServer.now();
        m.status = "NOT_READ";
        m.statusName = "未读";
        m.orderId = orderId;
        m.taskId = taskId;
        m.url = url;
        u.messages.add(m);
    }
}
