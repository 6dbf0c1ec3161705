package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.ApiServer.Raw;
import stubserver.ApiServer.Req;
import stubserver.Model.Ad;
import stubserver.Model.Area;
import stubserver.Model.Corp;
import stubserver.Model.Feedback;
import stubserver.Model.NameValue;
import stubserver.Model.Profile;
import stubserver.Model.Task;
import stubserver.Model.User;
import stubserver.Model.WorkType;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.item;
import static stubserver.ApiServer.obj;

/** Replacement API server (stands in for the app's API server, see ApiServer), its part for login, session, profile and its audit, device, home dashboard, resources and the More tab's pages. */
public class AccountApi {
    private final ApiServer s;
    private final Random random = new Random();

    AccountApi(ApiServer s) {
        this.s = s;
        s.api.put("/join/sms/send", this::sendSms);
        s.api.put("/join/login", this::login);
        s.api.put("/join/logout", r -> { if (r.ticket != null) s.tickets.remove(r.ticket); return null; });
        s.api.put("/security/labor/baseinfo", r -> {
            Profile p = s.gson.fromJson(s.gson.toJson(profile(r.user())), Profile.class);   // a copy with absolute image URLs
            p.picture = r.abs(p.picture); p.photoFront = r.abs(p.photoFront); p.photoBack = r.abs(p.photoBack);
            p.photoEducation = r.abs(p.photoEducation); p.studentCard1 = r.abs(p.studentCard1); p.studentCard2 = r.abs(p.studentCard2);
            return p;
        });
        s.api.put("/security/labor/savebaseinfo", this::saveProfile);
        s.api.put("/security/labor/device", r -> {
            r.need("clientid", "缺少设备标识");
            if (r.user != null) r.user.clientid = r.p("clientid");
            return null;
        });
        s.api.put("/security/labor/frontpage", this::frontPage);
        s.api.put("/resource/arealist", r -> s.data.areas);
        s.api.put("/resource/banklist", r -> s.data.banks);
        s.api.put("/resource/educationlist", r -> s.data.educations);
        s.api.put("/resource/schoollist", r -> {
            String kw = r.p("keyword", "");
            List<NameValue> out = new ArrayList<>();
            for (NameValue n : s.data.schools) if (!kw.isEmpty() && n.name.contains(kw)) out.add(n);
            return out;
        });
        s.api.put("/upload/img", this::upload);
        s.api.put("/security/labor/about", r -> obj("icon", r.abs(s.data.about.get("icon"))));
        s.api.put("/security/labor/feedback", r -> {
            String content = r.need("content", "请输入内容");
            if (content.length() > 150) throw fail("内容不能超过150字");
            Feedback f = new Feedback();
            f.id = s.nextId(""); f.mobile = r.user != null ? r.user.mobile : null; f.content = content; f.ctime = ApiServer.now();
            s.feedbacks.add(f);
            return null;
        });
        s.api.put("/security/labor/servicphone", r -> obj("servicePhone", s.data.servicePhone));
        s.api.put("/init/appad", r -> ad(r, s.data.ad));
        s.api.put("/init/config", r -> {
            Map<String, String> share = new java.util.LinkedHashMap<>(s.data.config.get("taskShare"));
            share.put("img", r.abs(share.get("img")));
            share.put("url", r.abs(share.get("url")));
            return obj("taskShare", share);
        });
        s.pages.put("/protocol.html", r -> Raw.html(s.data.pages.get("protocol")));
        s.pages.put("/qa.html", r -> Raw.html(s.data.pages.get("qa")));
    }

    // ---------------------------------------------------------------- login

    private Object sendSms(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
        if (!"login".equals(r.p("smstype", "login"))) throw fail("不支持的短信类型");
        String[] old = s.smsCodes.get(mobile);
        long now = System.currentTimeMillis();
        if (old != null && now - Long.parseLong(old[2]) < s.data.settings.smsIntervalSeconds * 1000L) {
            throw fail("验证码发送过于频繁，请稍后再试");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(mobile, new String[]{code, "" + (now + s.data.settings.smsTtlSeconds * 1000L), "" + now});
        // This replacement sends no text message: the new code only appears in this server's
        // console output, so a login test reads it there. A real SMS login service would text the
        // code to the phone instead.
        System.out.println("[SMS] " + mobile + ": 您的登录验证码是 " + code + "，" + s.data.settings.smsTtlSeconds / 60 + "分钟内有效。");
        return null;
    }

    private Object login(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        String code = r.need("smsmcode", "请输入验证码");
        String[] sent = s.smsCodes.get(mobile);
        if (sent == null) throw fail("请先获取验证码");
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
            s.smsCodes.remove(mobile);
            throw fail("验证码已过期，请重新获取");
        }
        if (!sent[0].equals(code)) throw fail("验证码错误");
        s.smsCodes.remove(mobile);
        boolean isNew = !s.usersByMobile.containsKey(mobile);
        User u = s.userByMobile(mobile);
        if (isNew && s.data.settings.welcomeTitle != null) {
            s.messages.send(u, "TEXT", s.data.settings.welcomeTitle, s.data.settings.welcomeText, null, null, null);
        }
        return s.newTicket(u);
    }

    // ---------------------------------------------------------------- profile

    /** The user's UserInfo with its derived fields filled in. */
    Profile profile(User u) {
        Profile p = u.info;
        p.statusName = statusName(p.status);
        int passed = 0;
        for (WorkType w : s.data.workTypes) if ("SUCCESS_AUTH".equals(u.qual(w.id).status)) passed++;
        p.passLaborWorkTypeNum = String.valueOf(passed);
        return p;
    }

    static String statusName(String status) {
        switch (status) {
            case "WAIT_AUTH": return "审核中";
            case "SUCCESS_AUTH": return "已认证";
            case "FAIL_AUTH": return "审核未通过";
            case "UPDATE_WAIT_AUTH": return "更新审核中";
            case "UPDATE_FAIL_AUTH": return "更新未通过";
            default: return "未提交";
        }
    }

    private Object saveProfile(Req r) {
        User u = r.user();
        Profile p = u.info;
        if ("UPDATE_WAIT_AUTH".equals(p.status)) throw fail("资料正在审核中，请耐心等待");
        String realName = r.need("realName", "请输入姓名");
        String idNumber = r.need("idNumber", "请输入身份证号").toUpperCase();
        if (!idNumber.matches("\\d{17}[\\dX]")) throw fail("身份证号格式不正确");
        String sex = r.need("sex", "请选择性别");
        Area province = find(s.data.areas, r.p("provinceId"));
        Area city = province == null ? null : find(province.child, r.p("cityId"));
        if (city == null) throw fail("请选择所在城市");
        Area district = find(city.child, r.p("districtId"));
        String education = r.need("education", "请选择学历");
        String front = r.need("photoFront", "请选择身份证照片"), back = r.need("photoBack", "请选择身份证照片");
        String student = r.p("student", "0");
        if ("1".equals(student) && (r.p("studentCard1", "").isEmpty() || r.p("studentCard2", "").isEmpty())) {
            throw fail("请选择学生证");
        }
        p.realName = realName; p.idNumber = idNumber; p.sex = sex; p.education = education;
        p.provinceId = province.id; p.provinceName = province.areaName;
        p.cityId = city.id; p.cityName = city.areaName;
        p.districtId = district == null ? null : district.id; p.districtName = district == null ? null : district.areaName;
        p.photoFront = front; p.photoBack = back;
        if (r.p("addrExtend") != null) p.addrExtend = r.p("addrExtend");
        if (r.p("photoEducation") != null) p.photoEducation = r.p("photoEducation");
        if (r.p("student") != null) p.student = student;
        if (r.p("studentCard1") != null) p.studentCard1 = r.p("studentCard1");
        if (r.p("studentCard2") != null) p.studentCard2 = r.p("studentCard2");
        if (r.p("school") != null) {
            p.schoolId = r.p("school");
            for (NameValue n : s.data.schools) if (n.value.equals(p.schoolId)) p.schoolName = n.name;
        }
        if (r.p("picture") != null) p.picture = r.p("picture");
        boolean update = "SUCCESS_AUTH".equals(p.status) || "UPDATE_FAIL_AUTH".equals(p.status);
        p.status = update ? "UPDATE_WAIT_AUTH" : "WAIT_AUTH";
        p.remark = null;
        s.later(() -> audit(u, update));
        return null;
    }

    /** The platform's real-name check: a valid ID number of someone at least 16 years old. */
    private void audit(User u, boolean update) {
        Profile p = u.info;
        if (!p.status.endsWith("WAIT_AUTH")) return;
        String why = null;
        if (!idChecksumOk(p.idNumber)) why = "身份证号码校验未通过，请核对后重新提交";
        else {
            try {
                java.time.LocalDate birth = java.time.LocalDate.parse(p.idNumber.substring(6, 14),
                        java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                if (birth.plusYears(16).isAfter(java.time.LocalDate.now())) why = "未满16周岁，不能注册为劳动者";
            } catch (Exception e) {
                why = "身份证号中的出生日期有误";
            }
        }
        p.status = why == null ? "SUCCESS_AUTH" : update ? "UPDATE_FAIL_AUTH" : "FAIL_AUTH";
        p.remark = why;
        s.messages.send(u, "VERIFY_REALNAME_STATUS_UPDATE", why == null ? "个人资料审核通过" : "个人资料审核未通过",
                why == null ? "您提交的个人资料已通过审核。" : "您提交的个人资料未通过审核，原因：" + why, null, null, null);
        s.quals.profileAudited(u);
    }

    static boolean idChecksumOk(String id) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    static Area find(List<Area> areas, String id) {
        if (areas != null && id != null) for (Area a : areas) if (a.id.equals(id)) return a;
        return null;
    }

    private Object upload(Req r) {
        byte[] file = ApiServer.multipartPart(r, "file");
        if (file == null || file.length == 0) throw fail("请选择要上传的图片");
        boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        String name = s.nextId("") + (png ? ".png" : ".jpg");
        s.uploads.put(name, file);
        return obj("domain", r.origin() + "/", "value", "img/up/" + name);
    }

    // ---------------------------------------------------------------- home

    private Object frontPage(Req r) {
        User u = r.user;
        List<Task> tasks = s.tasks.tasksIn(r.p("provinceName"), r.p("cityName"));
        int open = 0;
        List<Object> corps = new ArrayList<>();
        for (Task t : tasks) if (!t.ended()) open++;
        for (Corp c : s.data.corps) {
            for (Task t : tasks) {
                if (t.corpId.equals(c.id)) { corps.add(obj("id", c.id, "name", c.name, "logo", r.abs(c.logo))); break; }
            }
        }
        List<Object> types = new ArrayList<>();
        for (WorkType w : s.data.workTypes) types.add(obj("id", w.id, "title", w.title, "icon", r.abs(w.icon)));
        int passed = 0;
        if (u != null) passed = Integer.parseInt(profile(u).passLaborWorkTypeNum);
        String name = u == null ? "" : u.info.realName != null ? u.info.realName
                : u.mobile.substring(0, 3) + "****" + u.mobile.substring(7);
        Map<String, Object> user = obj(
                "income", item("累计收入(元)", u == null ? "0.00" : ApiServer.money(s.wallet.totalIncome(u))),
                "laborPosition", item("岗位资质", passed + "/" + s.data.workTypes.size()),
                "message", item("消息", u == null ? 0 : s.messages.unread(u)),
                "task", item("我的任务", u == null ? 0 : s.tasks.ongoing(u).size()),
                "userPic", item(name, u == null || u.info.picture == null ? "" : u.info.picture),
                "work", item("我的工作", u == null ? 0 : u.works.size()));
        return obj("userOverview", user,
                "taskOverview", obj("total", item("全部任务", open), "list", types),
                "topAdNode", ad(r, s.data.banner),
                "corpList", corps);
    }

    /** An ad in its time window as {stime, etime, showTime, images} (epoch ms strings, absolute URLs), else null. */
    private Object ad(Req r, Ad ad) {
        if (ad == null) return null;
        long stime = Model.millis(Model.baseDate.plusDays(ad.startDay), "00:00");
        long etime = Model.millis(Model.baseDate.plusDays(ad.endDay), "23:59");
        long now = System.currentTimeMillis();
        if (now < stime || now > etime) return null;
        List<String> images = new ArrayList<>();
        for (String i : ad.images) images.add(r.abs(i));
        return obj("stime", "" + stime, "etime", "" + etime, "showTime", ad.showTime, "images", images);
    }
}
