package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Raw;
import stubserver.ApiServer.Req;
import stubserver.Model.Qual;
import stubserver.Model.Question;
import stubserver.Model.User;
import stubserver.Model.WorkType;

import static stubserver.ApiServer.esc;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.obj;

/**
 * Replacement API server (stands in for the app's API server, see ApiServer), its part for:
 * work-type qualifications: the list with the user's audit states, applications (health certificate
 * or common form, audited after the review delay), and the exam and training pages. auditType "1" =
 * apply, "2" = pass the exam, "3" = pass the exam, then apply.
 */
public class QualificationApi {
    private final ApiServer s;

    QualificationApi(ApiServer s) {
        this.s = s;
        s.api.put("/security/labor/worktypelist", r -> {
            List<Object> list = new ArrayList<>();
            for (WorkType w : s.data.workTypes) list.add(node(r, r.user(), w));
            return obj("data", list, "interviewTimeList", interviewTimes());
        });
        s.api.put("/security/labor/savehealth", this::apply);
        s.pages.put("/exam.html", this::examPage);
        s.pages.put("/exam/submit", this::examSubmit);
        s.pages.put("/train.html", this::trainPage);
        s.pages.put("/train/done", this::trainDone);
    }

    static String statusName(String status) {
        switch (status) {
            case "HAVE_TRAIN": return "已学习";
            case "PASS_EXAM": return "考试通过";
            case "UP_PASS_EXAM": return "考试未通过";
            case "WAIT_AUTH": return "审核中";
            case "FAIL_AUTH": return "审核未通过";
            case "SUCCESS_AUTH": return "已认证";
            default: return "未申请";
        }
    }

    /** The app's QualificationInfo for this user (null = guest) and work type. */
    Map<String, Object> node(Req r, User u, WorkType w) {
        if (w == null) return null;
        Qual q = u == null ? new Qual() : u.qual(w.id);
        return obj("id", w.id, "name", w.title, "workTypeId", w.id, "status", q.status, "statusName", statusName(q.status),
                "userStatus", u == null ? null : u.info.status, "auditType", w.auditType, "needBaseAuth", w.needBaseAuth,
                "interview", w.interview, "desc", w.desc, "remark", q.remark, "interviewTime", q.interviewTime,
                "examUrl", r.abs("/exam.html?wt=" + w.id), "trainUrl", r.abs("/train.html?wt=" + w.id),
                "healthCertificate", q.healthCertificate, "interviewTimeList", interviewTimes());
    }

    /** What a task's button does for this qualification (TaskInfo.authStatus). */
    String authStatus(Map<String, Object> node) {
        String st = (String) node.get("status");
        if ("SUCCESS_AUTH".equals(st) || "WAIT_AUTH".equals(st)) return st;
        if ("PASS_EXAM".equals(st) && "2".equals(node.get("auditType"))) return "SUCCESS_AUTH";
        return "FAIL_AUTH".equals(st) || "UP_PASS_EXAM".equals(st) ? "FAIL_AUTH" : "NO_APPLY";
    }

    /** The interview slots on offer: each slot of the next five days. */
    List<String> interviewTimes() {
        List<String> out = new ArrayList<>();
        for (int d = 1; d <= 5; d++) {
            for (String slot : s.data.interviewSlots) {
                out.add(LocalDate.now().plusDays(d).format(DateTimeFormatter.ofPattern("MM月dd日")) + " " + slot);
            }
        }
        return out;
    }

    private WorkType workType(String id) {
        WorkType w = s.tasks.workType(id);
        if (w == null) throw fail("岗位类型不存在");
        return w;
    }

    private Object apply(Req r) {
        User u = r.user();
        WorkType w = workType(r.need("workTypeId", "缺少岗位类型"));
        Qual q = u.qual(w.id);
        if ("NO_APPLY".equals(u.info.status)) throw fail("完成个人信息提交才能提交岗位申请");
        if ("WAIT_AUTH".equals(q.status)) throw fail("岗位资质正在审核中，请耐心等待");
        if ("SUCCESS_AUTH".equals(q.status)) throw fail("您已获得该岗位资质");
        if ("2".equals(w.auditType)) throw fail("该岗位通过考试即可获得资质");
        if ("3".equals(w.auditType) && !"PASS_EXAM".equals(q.status) && !"FAIL_AUTH".equals(q.status)) throw fail("请先通过岗位考试");
        Map<String, String> cert = null;
        if ("1".equals(w.id)) {
            cert = new LinkedHashMap<>();
            cert.put("certificateNumber", r.need("certificateNumber", "请输入您的证件编号"));
            cert.put("photoFront", r.need("photoFront", "请上传您的健康证照片"));
            cert.put("photoBack", r.need("photoBack", "请上传您的健康证照片"));
            cert.put("photo", r.p("photo"));
        }
        String time = null;
        if ("1".equals(w.interview)) {
            time = r.need("interviewTime", "请选择面试预约时间");
            if (!interviewTimes().contains(time)) throw fail("该面试时间已不可预约，请重新选择");
        }
        q.healthCertificate = cert;
        q.interviewTime = time;
        q.status = "WAIT_AUTH";
        q.remark = null;
        s.later(() -> audit(u, w));
        return null;
    }

    /** The platform's audit of an application; it waits for a pending real-name audit. */
    private void audit(User u, WorkType w) {
        Qual q = u.qual(w.id);
        if (!"WAIT_AUTH".equals(q.status) || u.info.status.endsWith("WAIT_AUTH")) return;
        String why = null;
        if ("FAIL_AUTH".equals(u.info.status) || "NO_APPLY".equals(u.info.status)) why = "个人资料审核未通过，请先更新个人资料";
        else if (q.healthCertificate != null && !q.healthCertificate.get("certificateNumber").matches("[0-9A-Za-z]{6,30}")) {
            why = "健康证编号有误，请核对后重新提交";
        }
        q.status = why == null ? "SUCCESS_AUTH" : "FAIL_AUTH";
        q.remark = why;
        String text = why == null ? "您的「" + w.title + "」岗位资质已审核通过，可以领取该岗位的任务了。"
                : "您的「" + w.title + "」岗位资质审核未通过，原因：" + why;
        if (why == null && q.interviewTime != null) text += "面试时间：" + q.interviewTime + "。";
        if (why == null) s.messages.newTask(u, w.id);
        s.messages.send(u, "VERIFY_STATUS_UPDATE", why == null ? "岗位资质审核通过" : "岗位资质审核未通过", text, null, null, null);
    }

    /** Applications that waited for the real-name audit go on now. */
    void profileAudited(User u) {
        for (WorkType w : s.data.workTypes) if ("WAIT_AUTH".equals(u.qual(w.id).status)) audit(u, w);
    }

    // ---------------------------------------------------------------- exam and training pages

    private static final String BRIDGE = "<script>function done(){if(window.doaction)doaction.finish();else history.back();}</script>";

    private Object examPage(Req r) {
        WorkType w = workType(r.p("wt"));
        if (r.user == null) return Raw.html(ApiServer.page("考试", "<p><a href=\"hr://login\">请先登录</a></p>"));
        StringBuilder b = new StringBuilder("<h1>" + esc(w.title) + "岗位考试</h1><form id=\"f\">");
        for (int i = 0; i < w.exam.size(); i++) {
            Question q = w.exam.get(i);
            b.append("<div class=\"q\"><b>").append(i + 1).append(". ").append(esc(q.q)).append("</b>");
            for (int j = 0; j < q.options.size(); j++) {
                b.append("<br><label><input type=\"radio\" name=\"a").append(i).append("\" value=\"").append(j).append("\"> ")
                        .append(esc(q.options.get(j))).append("</label>");
            }
            b.append("</div>");
        }
        b.append("</form><p id=\"result\"></p><button onclick=\"submitExam()\">交卷</button> <button onclick=\"done()\">返回</button>");
        b.append(BRIDGE).append("<script>function submitExam(){var x=new XMLHttpRequest();")
                .append("x.open('POST','/exam/submit?wt=").append(w.id).append("');")
                .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                .append("x.onload=function(){var r=JSON.parse(x.responseText);document.getElementById('result').innerText=r.resultDesc;")
                .append("if(window.doaction)doaction.examresult(r.examPass,r.resultDesc,r.interview,r.auditType,r.needBaseAuth);};")
                .append("var p=[],f=document.getElementById('f').elements;for(var i=0;i<f.length;i++)if(f[i].checked)")
                .append("p.push(f[i].name+'='+f[i].value);x.send(p.join('&'));}</script>");
        return Raw.html(ApiServer.page(w.title + "考试", b.toString()));
    }

    /** Scores the exam (80% to pass) and answers what the page hands to doaction.examresult. */
    private Object examSubmit(Req r) {
        WorkType w = workType(r.p("wt"));
        User u = r.user();
        Qual q = u.qual(w.id);
        String pass, desc;
        if ("PASS_EXAM".equals(q.status) || "WAIT_AUTH".equals(q.status) || "SUCCESS_AUTH".equals(q.status)) {
            pass = "1";
            desc = "您已通过该岗位考试";
        } else {
            int right = 0;
            for (int i = 0; i < w.exam.size(); i++) if (String.valueOf(w.exam.get(i).answer).equals(r.p("a" + i))) right++;
            boolean ok = right * 5 >= w.exam.size() * 4;
            pass = ok ? "1" : "0";
            desc = "答对" + right + "/" + w.exam.size() + "题，" + (ok ? "考试通过" : "考试未通过，请学习后重新考试");
            q.status = !ok ? "UP_PASS_EXAM" : "2".equals(w.auditType) ? "SUCCESS_AUTH" : "PASS_EXAM";
            q.remark = ok ? null : desc;
            if (ok && "2".equals(w.auditType)) {
                s.messages.newTask(u, w.id);
                s.messages.send(u, "VERIFY_STATUS_UPDATE", "岗位资质审核通过", "您已通过「" + w.title + "」岗位考试，获得该岗位资质。", null, null, null);
            }
        }
        return new Raw("application/json;charset=utf-8", s.gson.toJson(obj("examPass", pass, "resultDesc", desc,
                "interview", w.interview, "auditType", w.auditType, "needBaseAuth", w.needBaseAuth)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private Object trainPage(Req r) {
        WorkType w = workType(r.p("wt"));
        String body = "<h1>" + esc(w.title) + "岗位培训</h1><p>" + esc(w.training).replace("\n", "<br>") + "</p>"
                + (r.user == null ? "<p><a href=\"hr://login\">登录后记录学习进度</a></p>"
                : "<form method=\"post\" action=\"/train/done?wt=" + w.id + "\"><button>我已学完</button></form>");
        return Raw.html(ApiServer.page(w.title + "培训", body));
    }

    private Object trainDone(Req r) {
        WorkType w = workType(r.p("wt"));
        Qual q = r.user().qual(w.id);
        if ("NO_APPLY".equals(q.status)) q.status = "HAVE_TRAIN";
        return Raw.html(ApiServer.page("培训完成", "<p>已完成「" + esc(w.title) + "」岗位培训，可以参加考试了。</p><button onclick=\"done()\">返回</button>" + BRIDGE));
    }
}
