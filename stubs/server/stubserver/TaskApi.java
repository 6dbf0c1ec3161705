package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.ApiError;
import stubserver.ApiServer.Raw;
import stubserver.ApiServer.Req;
import stubserver.Model.Area;
import stubserver.Model.Corp;
import stubserver.Model.Order;
import stubserver.Model.Task;
import stubserver.Model.User;
import stubserver.Model.Work;
import stubserver.Model.WorkType;

import static stubserver.ApiServer.dec;
import static stubserver.ApiServer.esc;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.item;
import static stubserver.ApiServer.money;
import static stubserver.ApiServer.obj;

/** Replacement API server (stands in for the app's API server, see ApiServer), its part for tasks, orders (take, cancel, report, settlement, accept), attendance, my works, companies and the task web page. */
public class TaskApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM月dd日");
    private final ApiServer s;

    TaskApi(ApiServer s) {
        this.s = s;
        s.api.put("/security/labor/filter", this::filter);
        s.api.put("/security/labor/tasklist", this::taskList);
        s.api.put("/security/labor/taskinfo", r -> taskInfo(r, task(r.p("tid"))));
        s.api.put("/security/torder/receive", this::receive);
        s.api.put("/security/labor/mytasklist", r -> orders(r, false));
        s.api.put("/security/labor/myhistorytasklist", r -> orders(r, true));
        s.api.put("/security/labor/mytaskinfo", r -> orderInfo(r, order(r.user(), r.p("oid"))));
        s.api.put("/security/torder/cancel", this::cancel);
        s.api.put("/security/torder/confirm", this::report);
        s.api.put("/security/torder/settlement", r -> {
            Order o = order(r.user(), r.p("oid"));
            if (o.settlement == null) throw fail("雇主尚未确认费用，请耐心等待");
            return o.settlement;
        });
        s.api.put("/security/torder/accept", this::accept);
        s.api.put("/security/twork/list", this::attendanceList);
        s.api.put("/security/twork/save", this::clock);
        s.api.put("/security/hyena/work/myworklist", r -> {
            List<Work> works = new ArrayList<>(r.user().works);
            java.util.Collections.reverse(works);
            return ApiServer.page(works, r);
        });
        s.api.put("/corp/api/detail", this::corpDetail);
        s.api.put("/corp/api/task/list", r -> {
            Corp c = corp(r.p("id"));
            return ApiServer.pageData(corpTasks(r, c, !"0".equals(r.p("active"))), r.num("currentPage", 1), r.num("pageSize", 20));
        });
        s.pages.put("/cpage/task.html", this::taskPage);
        s.pages.put("/cpage/apply", this::applyWeb);
    }

    // ---------------------------------------------------------------- lookups

    Task task(String id) {
        for (Task t : s.data.tasks) if (t.id.equals(id)) return t;
        throw new ApiError("3006", "任务不存在或已下架");
    }

    Corp corp(String id) {
        for (Corp c : s.data.corps) if (c.id.equals(id)) return c;
        throw new ApiError("3006", "企业不存在");
    }

    WorkType workType(String id) {
        for (WorkType w : s.data.workTypes) if (w.id.equals(id)) return w;
        return null;
    }

    Order order(User u, String id) {
        for (Order o : u.orders) if (o.id.equals(id)) return refresh(o);
        throw new ApiError("3006", "订单不存在");
    }

    /** A taken order turns into "working" once the work has started. */
    Order refresh(Order o) {
        if ("RECEIVE".equals(o.status) && System.currentTimeMillis() >= task(o.taskId).startMillis()) o.status = "WORK";
        return o;
    }

    static boolean active(Order o) { return !"CANCEL".equals(o.status) && !"REFUSE".equals(o.status); }

    Order activeOrder(User u, Task t) {
        if (u != null) for (Order o : u.orders) if (o.taskId.equals(t.id) && active(o)) return refresh(o);
        return null;
    }

    /** Orders not yet finished, cancelled or refused. */
    List<Order> ongoing(User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : u.orders) if (active(refresh(o)) && !"FINISH".equals(o.status)) out.add(o);
        return out;
    }

    int currentNumber(Task t) {
        int n = t.taken;
        for (User u : s.usersByMobile.values()) if (activeOrder(u, t) != null) n++;
        return n;
    }

    static String city(String name) { return name == null ? "" : name.replaceAll("(省|市)$", ""); }

    /** Tasks of the chosen city (all when none is chosen). */
    List<Task> tasksIn(String province, String cityName) {
        List<Task> out = new ArrayList<>();
        for (Task t : s.data.tasks) {
            if (cityName != null && !cityName.isEmpty() && !city(t.place.cityName).equals(city(cityName))) continue;
            if ((cityName == null || cityName.isEmpty()) && province != null && !province.isEmpty()
                    && !city(t.place.provinceName).equals(city(province))) continue;
            out.add(t);
        }
        return out;
    }

    // ---------------------------------------------------------------- tasks

    private Object filter(Req r) {
        List<Object> districts = new ArrayList<>();
        districts.add(item("全部区域", ""));
        for (Area p : s.data.areas) {
            for (Area c : p.child) {
                if (city(c.areaName).equals(city(r.p("cityName")))) for (Area d : c.child) districts.add(item(d.areaName, d.id));
            }
        }
        List<Object> types = new ArrayList<>();
        types.add(item("全部岗位", ""));
        for (WorkType w : s.data.workTypes) types.add(item(w.title, w.id));
        List<Object> filters = new ArrayList<>();
        filters.add(obj("type", "districtId", "options", districts));
        filters.add(obj("type", "workTypeId", "options", types));
        filters.add(obj("type", "publishTime", "options", java.util.Arrays.asList(item("全部时间", ""),
                item("今天发布", "1"), item("三天内", "3"), item("一周内", "7"))));
        filters.add(obj("type", "sort", "options", java.util.Arrays.asList(item("综合排序", ""),
                item("薪资最高", "salary"), item("最新发布", "new"), item("最早开工", "start"))));
        return obj("filterList", filters);
    }

    private Object taskList(Req r) {
        List<Task> list = new ArrayList<>();
        int within = r.num("publishTime", 0);
        for (Task t : tasksIn(r.p("provinceName"), r.p("cityName"))) {
            if (r.p("districtId") != null && !r.p("districtId").isEmpty() && !r.p("districtId").equals(t.place.districtId)) continue;
            if (r.p("workTypeId") != null && !r.p("workTypeId").isEmpty() && !r.p("workTypeId").equals(t.workTypeId)) continue;
            if (within > 0 && t.publishDate().isBefore(LocalDate.now().minusDays(within - 1))) continue;
            list.add(t);
        }
        Comparator<Task> byNew = Comparator.comparing(Task::publishDate).reversed();
        String sort = r.p("sort", "");
        if (sort.equals("salary")) list.sort(Comparator.comparing(Task::dayPay).reversed());
        else if (sort.equals("new")) list.sort(byNew);
        else if (sort.equals("start")) list.sort(Comparator.comparing(Task::startDate));
        else list.sort(Comparator.comparing((Task t) -> t.ended()).thenComparing(byNew));
        List<Object> rows = new ArrayList<>();
        for (Task t : list) rows.add(taskRow(r, t));
        return ApiServer.page(rows, r);
    }

    /** The task as the app's TaskInfo reads it (no per-user fields). */
    Map<String, Object> taskRow(Req r, Task t) {
        Corp c = corp(t.corpId);
        WorkType w = workType(t.workTypeId);
        String date = t.days <= 1 ? t.startDate().format(MD) : t.startDate().format(MD) + "-" + t.endDate().format(MD);
        return obj("id", t.id, "title", t.title, "salary", t.salary(), "corpId", c.id, "corpName", c.name, "corpLogo", r.abs(c.logo),
                "taskType", t.taskType, "workTypeId", t.workTypeId, "workTypeName", w == null ? "" : w.title,
                "workAddr", t.place.workAddr, "provinceName", t.place.provinceName, "cityName", t.place.cityName,
                "districtId", t.place.districtId, "districtName", t.place.districtName,
                "latitude", t.place.latitude, "longitude", t.place.longitude,
                "requireEducation", t.requireEducation, "requireExperience", t.requireExperience, "workTimeLimit", t.workTimeLimit,
                "workDate", date, "workTime", t.workTime, "workDuration", t.workDuration, "totalWorkDays", "" + t.days,
                "startTime", "" + t.startMillis(), "endTime", "" + t.endMillis(), "publishTime", t.publishDate().format(DAY),
                "unit", t.unit, "perUnitSalary", t.perUnitSalary, "overtimeWages", t.overtimeWages, "overtimeUnit", t.overtimeUnit,
                "workDuty", t.workDuty, "remark", t.remark, "needWorkTime", t.needWorkTime,
                "taskStatus", t.ended() ? "FINISH" : "PUBLISH", "number", t.number, "currentNumber", "" + currentNumber(t),
                "creditAssess", c.star, "expectedExpenses", money(t.expected()),
                "shareWords", c.name + "招聘" + (w == null ? "" : w.title), "shareContent", t.salary() + "，" + t.place.workAddr);
    }

    private Object taskInfo(Req r, Task t) {
        Map<String, Object> m = taskRow(r, t);
        Order o = activeOrder(r.user, t);
        m.put("status", o == null ? "NO_RECEIVE" : "HAVE_RECEIVE");
        m.put("statusName", o == null ? "未领取" : statusName(o.status));
        Map<String, Object> node = s.quals.node(r, r.user, workType(t.workTypeId));
        m.put("laborWorkTypeMinNode", node);
        m.put("authStatus", r.user == null ? null : s.quals.authStatus(node));
        return m;
    }

    private Object receive(Req r) {
        User u = r.user();
        Task t = task(r.need("tid", "缺少任务编号"));
        if (t.ended()) throw fail("任务已结束");
        if (activeOrder(u, t) != null) throw fail("您已领取过该任务");
        if (currentNumber(t) >= Integer.parseInt(t.number)) throw fail("任务已满员");
        if (!"SUCCESS_AUTH".equals(s.quals.authStatus(s.quals.node(r, u, workType(t.workTypeId))))) {
            throw fail("您还没有通过该岗位的资质认证，请先申请岗位资质");
        }
        for (Order o : ongoing(u)) {
            Task other = task(o.taskId);
            if (("RECEIVE".equals(o.status) || "WORK".equals(o.status))
                    && !other.startDate().isAfter(t.endDate()) && !t.startDate().isAfter(other.endDate())) {
                throw fail("该任务与您已领取的任务「" + other.title + "」时间冲突");
            }
        }
        Order o = new Order();
        o.id = s.nextId("");
        o.taskId = t.id;
        o.status = "RECEIVE";
        o.ctime = ApiServer.now();
        u.orders.add(refresh(o));
        s.messages.send(u, "WORK_REMIND", "接单成功", "您已成功领取「" + t.title + "」，请于" + t.startDate().format(MD) + " "
                + t.workTime.split("-")[0] + "到" + t.place.workAddr + "上岗。", o.id, t.id, null);
        return null;
    }

    // ---------------------------------------------------------------- orders

    static String statusName(String status) {
        switch (status) {
            case "RECEIVE": return "已领取";
            case "WORK": return "工作中";
            case "USER_CONFIRM": return "待雇主确认";
            case "CORP_CONFIRM": return "待核实";
            case "JUDGE": return "待评价";
            case "FINISH": return "已完成";
            case "CANCEL": return "已取消";
            case "REFUSE": return "已拒绝";
            default: return status;
        }
    }

    private Object orders(Req r, boolean history) {
        User u = r.user();
        List<Object> rows = new ArrayList<>();
        List<Order> list = new ArrayList<>(u.orders);
        list.sort(Comparator.comparing((Order o) -> task(o.taskId).startMillis()).reversed());
        for (Order o : list) {
            refresh(o);
            boolean closed = !active(o) || "FINISH".equals(o.status);
            String wt = r.p("workTypeId", "");
            if (closed == history && (wt.isEmpty() || wt.equals(task(o.taskId).workTypeId))) rows.add(orderInfo(r, o));
        }
        return ApiServer.page(rows, r);
    }

    /** The order as the app's OrderInfo reads it: the task's fields, then the order's. */
    Map<String, Object> orderInfo(Req r, Order o) {
        Task t = task(o.taskId);
        Map<String, Object> m = taskRow(r, t);
        m.put("id", o.id);
        m.put("taskId", t.id);
        m.put("status", o.status);
        m.put("statusName", statusName(o.status));
        m.put("ctime", o.ctime);
        m.put("publishName", t.publishName);
        m.put("publishPhone", t.publishPhone);
        List<Object> amounts = new ArrayList<>();
        amounts.add(obj("name", "预计费用", "value", money(t.expected()), "isFinal", "NO", "list", java.util.Arrays.asList(
                item("工资（" + t.salary() + "，" + t.days + "天" + ("HOUR".equals(t.unit) ? "，每天" + t.workDuration + "小时" : "") + "）",
                        money(t.expected())))));   // the app adds "元" to each value: amounts only
        Object budget = money(t.expected());
        if (o.report != null) {
            amounts.add(obj("name", "报单费用", "value", o.report.get("total"), "isFinal", "NO", "list", o.report.get("items")));
            budget = o.report.get("total");
        }
        if (o.settlement != null) {
            amounts.add(obj("name", "结算费用", "value", o.settlement.get("realAmount"),
                    "isFinal", "FINISH".equals(o.status) ? "YES" : "NO", "list", o.settlement.get("items")));
            budget = o.settlement.get("realAmount");
        }
        m.put("amountList", amounts);
        m.put("amountInfo", item("FINISH".equals(o.status) ? "最终费用" : "预算费用", budget));
        m.put("finalCost", "FINISH".equals(o.status) ? o.settlement.get("realAmount") : null);
        return m;
    }

    private Object cancel(Req r) {
        Order o = order(r.user(), r.p("oid"));
        if (!"RECEIVE".equals(o.status)) throw fail("WORK".equals(o.status) ? "任务已开始，不能取消" : "当前状态不能取消");
        o.status = "CANCEL";
        return null;
    }

    /** The worker's cost report and rating of the employer; the employer reviews it after the review delay. */
    private Object report(Req r) {
        User u = r.user();
        Order o = order(u, r.need("oid", "缺少订单编号"));
        Task t = task(o.taskId);
        boolean started = System.currentTimeMillis() >= t.startMillis();
        if (!((("RECEIVE".equals(o.status) || "WORK".equals(o.status)) && started) || "CORP_CONFIRM".equals(o.status))) {
            throw fail(started ? "当前状态不能报单" : "任务尚未开始，不能报单");
        }
        BigDecimal score = dec(r.need("score", "请您给雇主评价"));
        if (score.signum() <= 0 || score.compareTo(BigDecimal.valueOf(5)) > 0) throw fail("请您给雇主评价");
        List<String> names = r.list("name"), amounts = r.list("amount");
        if (names.size() != amounts.size()) throw fail("额外费用的名称与金额不匹配");
        BigDecimal total = t.expected().subtract(dec(r.p("absenceAmount", "0")).abs()).add(dec(r.p("overtimeAmount", "0")).abs());
        List<Object> items = new ArrayList<>();
        items.add(item("缺勤", money(dec(r.p("absenceAmount", "0")).abs().negate())));
        items.add(item("加班", money(dec(r.p("overtimeAmount", "0")).abs())));
        for (int i = 0; i < names.size(); i++) {
            total = total.add(dec(amounts.get(i)));
            items.add(item(names.get(i), money(dec(amounts.get(i)))));
        }
        if (total.signum() < 0) throw fail("不能提交少于零的费用报单");
        if (o.score == null) {   // the first rating counts towards the employer's stars
            Corp c = corp(t.corpId);
            c.star = money(dec(c.star).multiply(BigDecimal.valueOf(c.ratings)).add(score)
                    .divide(BigDecimal.valueOf(c.ratings + 1), 2, RoundingMode.HALF_UP));
            c.ratings++;
        }
        o.score = score.toPlainString();
        o.comment = r.p("comment");
        o.report = obj("params", new java.util.LinkedHashMap<>(r.params), "total", money(total), "items", items);
        o.settlement = null;
        o.status = "USER_CONFIRM";
        s.later(() -> employerReview(u, o));
        return null;
    }

    /**
     * The employer's part: it settles the report itself. Pay for the days worked, less the absence,
     * plus the overtime (both counted from the days/hours/minutes reported, at the task's rates),
     * plus the listed extra income and expenses, less the platform's service fee.
     */
    @SuppressWarnings("unchecked")
    private void employerReview(User u, Order o) {
        if (!"USER_CONFIRM".equals(o.status)) return;
        Task t = task(o.taskId);
        Map<String, Object> p = (Map<String, Object>) o.report.get("params");
        BigDecimal[] absence = span(p, "absence", t.unit, new BigDecimal(t.perUnitSalary), t.hoursPerDay());
        String otUnit = str(p.get("overtimeUnit"), t.overtimeUnit);
        BigDecimal[] overtime = span(p, "overtime", otUnit, dec(t.overtimeWages), t.hoursPerDay());
        BigDecimal absenceAmount = absence[1].min(t.expected());
        BigDecimal total = t.expected().subtract(absenceAmount).add(overtime[1]);
        List<Object> other = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        items.add(item("应付工资", money(t.expected())));
        items.add(item("缺勤", money(absenceAmount.negate())));
        items.add(item("加班", money(overtime[1])));
        Object names = p.get("name"), amounts = p.get("amount");
        if (names instanceof List && amounts instanceof List) {
            for (int i = 0; i < ((List<?>) names).size(); i++) {
                BigDecimal a = dec(String.valueOf(((List<?>) amounts).get(i)));
                String n = String.valueOf(((List<?>) names).get(i));
                total = total.add(a);
                other.add(obj("name", n, "amount", money(a)));
                items.add(item(n, money(a)));
            }
        }
        total = total.max(BigDecimal.ZERO);
        BigDecimal fee = total.multiply(BigDecimal.valueOf(s.data.settings.serviceFeeRate)).setScale(2, RoundingMode.HALF_UP);
        if (fee.signum() > 0) items.add(item("平台服务费", money(fee.negate())));
        o.settlement = obj("totalAmount", money(total), "realAmount", money(total.subtract(fee)), "fee", money(fee),
                "settlement", obj("overtime", qty(overtime[0]), "overtimeAmount", money(overtime[1]), "overtimeUnit", otUnit,
                        "absence", qty(absence[0]), "absenceAmount", money(absenceAmount), "absenceUnit", t.unit, "otherInfo", other),
                "items", items);
        o.status = "CORP_CONFIRM";
        s.messages.send(u, "SETTLEMENT_STATUS_UPDATE", "雇主已确认费用", "「" + t.title + "」的费用已由雇主确认，实付"
                + o.settlement.get("realAmount") + "元，请核实。", o.id, t.id, null);
    }

    /** {quantity in the unit, amount} of an absence or overtime from its reported days, hours and minutes. */
    private static BigDecimal[] span(Map<String, Object> p, String prefix, String unit, BigDecimal rate, int hoursPerDay) {
        BigDecimal d = dec(str(p.get(prefix + "Day"), "0")), h = dec(str(p.get(prefix + "Hr"), "0")), m = dec(str(p.get(prefix + "Min"), "0"));
        BigDecimal hours = d.multiply(BigDecimal.valueOf(hoursPerDay)).add(h).add(m.divide(BigDecimal.valueOf(60), 6, RoundingMode.HALF_UP));
        BigDecimal q = "DAY".equals(unit) ? hours.divide(BigDecimal.valueOf(hoursPerDay), 6, RoundingMode.HALF_UP) : hours;
        return new BigDecimal[]{q, q.multiply(rate).setScale(2, RoundingMode.HALF_UP)};
    }

    private static String qty(BigDecimal q) { return q.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

    private static String str(Object o, String def) { return o == null || o.toString().isEmpty() ? def : o.toString(); }

    private Object accept(Req r) {
        User u = r.user();
        Order o = order(u, r.p("oid"));
        if (!"CORP_CONFIRM".equals(o.status)) throw fail("当前状态不能确认结算");
        o.status = "FINISH";
        Task t = task(o.taskId);
        BigDecimal real = dec((String) o.settlement.get("realAmount"));
        s.wallet.credit(u, real, "TASK_INCOME", "任务收入", o.id);
        s.messages.send(u, "SETTLEMENT_STATUS_UPDATE", "结算完成", "「" + t.title + "」已结算，" + money(real) + "元已存入您的钱包。",
                o.id, t.id, null);
        return null;
    }

    // ---------------------------------------------------------------- attendance

    private Object attendanceList(Req r) {
        Order o = order(r.user(), r.p("orderId"));
        Task t = task(o.taskId);
        boolean open = "RECEIVE".equals(o.status) || "WORK".equals(o.status);
        LocalDate today = LocalDate.now();
        List<Object> days = new ArrayList<>();
        for (LocalDate d = t.startDate(); !d.isAfter(t.endDate()); d = d.plusDays(1)) {
            String[] c = o.attendance.get(d.format(DAY));
            String in = c == null ? null : c[0], out = c == null ? null : c[1];
            days.add(obj("day", d.format(DAY), "startTime", in, "endTime", out,
                    "startTimeStatus", clockStatus(in, d, today, open), "endTimeStatus", clockStatus(out, d, today, open)));
        }
        return obj("data", days);
    }

    private static String clockStatus(String time, LocalDate day, LocalDate today, boolean open) {
        if (time != null) return "2";
        if (day.isBefore(today)) return "3";
        return day.equals(today) && open ? "1" : null;
    }

    private Object clock(Req r) {
        Order o = order(r.user(), r.need("orderId", "缺少订单编号"));
        Task t = task(o.taskId);
        if (!"RECEIVE".equals(o.status) && !"WORK".equals(o.status)) throw fail("当前状态不能打卡");
        String day = r.need("day", "缺少打卡日期");
        if (!day.equals(LocalDate.now().format(DAY))) throw fail("只能在工作当天打卡");
        if (LocalDate.now().isBefore(t.startDate()) || LocalDate.now().isAfter(t.endDate())) throw fail("今天不是工作日");
        String type = r.need("timeType", "缺少打卡类型");
        String[] c = o.attendance.get(day);
        if (c == null) o.attendance.put(day, c = new String[2]);
        String time = java.time.LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        if ("1".equals(type)) {
            if (c[0] != null) throw fail("今天已打过上班卡");
            c[0] = time;
            o.status = "WORK";
        } else if ("2".equals(type)) {
            if (c[0] == null) throw fail("请先上班打卡");
            if (c[1] != null) throw fail("今天已打过下班卡");
            c[1] = time;
        } else {
            throw fail("打卡类型错误");
        }
        return null;
    }

    // ---------------------------------------------------------------- companies

    private List<Object> corpTasks(Req r, Corp c, boolean active) {
        List<Object> out = new ArrayList<>();
        for (Task t : s.data.tasks) if (t.corpId.equals(c.id) && t.ended() != active) out.add(taskRow(r, t));
        return out;
    }

    private Object corpDetail(Req r) {
        Corp c = corp(r.p("id"));
        int size = r.num("size", 20);
        return obj("corp", obj("id", c.id, "name", c.name, "addr", c.addr, "phone", c.phone, "logo", r.abs(c.logo), "star", c.star),
                "active", ApiServer.pageData(corpTasks(r, c, true), 1, size),
                "history", ApiServer.pageData(corpTasks(r, c, false), 1, size));
    }

    // ---------------------------------------------------------------- task web page (taskType "1")

    private Object taskPage(Req r) {
        Task t = task(r.p("tid"));
        Map<String, Object> m = taskRow(r, t);
        StringBuilder b = new StringBuilder("<h1>" + esc(t.title) + "</h1>");
        b.append("<p><b>").append(esc(t.salary())).append("</b></p><p>").append(esc((String) m.get("corpName"))).append("</p>");
        String[][] rows = {{"工作日期", (String) m.get("workDate")}, {"工作时间", t.workTime}, {"学历要求", t.requireEducation},
                {"经验要求", t.requireExperience}, {"期限", t.workTimeLimit}, {"招聘人数", currentNumber(t) + "/" + t.number}};
        for (String[] row : rows) if (row[1] != null) b.append("<p>").append(row[0]).append("：").append(esc(row[1])).append("</p>");
        b.append("<p>地址：<a href=\"hr://map?lat=").append(t.place.latitude).append("&lon=").append(t.place.longitude).append("\">")
                .append(esc(t.place.workAddr)).append("</a></p>");
        b.append("<h2>工作内容</h2><p>").append(esc(t.workDuty)).append("</p>");
        if (t.remark != null) b.append("<h2>备注</h2><p>").append(esc(t.remark)).append("</p>");
        b.append("<p>联系人：").append(esc(t.publishName)).append(" <a href=\"hr://telephone?number=").append(esc(t.publishPhone))
                .append("\">").append(esc(t.publishPhone)).append("</a></p>");
        Work applied = null;
        if (r.user != null) for (Work w : r.user.works) if (w.taskId.equals(t.id)) applied = w;
        if (t.ended()) b.append("<p class=\"gray\">任务已结束</p>");
        else if (r.user == null) b.append("<p><a href=\"hr://login\"><button>登录后报名</button></a></p>");
        else if (applied != null) b.append("<p class=\"gray\">已报名：").append(esc(applied.statusName)).append("</p>");
        else b.append("<form method=\"post\" action=\"/cpage/apply?tid=").append(t.id).append("\"><button>立即报名</button></form>");
        return Raw.html(ApiServer.page(t.title, b.toString()));
    }

    /** Signing up for a web-page task makes a "work" (application) with an interview appointment. */
    private Object applyWeb(Req r) {
        Task t = task(r.p("tid"));
        String msg;
        if (r.user == null) msg = "<a href=\"hr://login\">请先登录</a>";
        else if ("NO_APPLY".equals(r.user.info.status)) msg = "<a href=\"hr://editprofile\">请先完善个人资料</a>";
        else if (t.ended()) msg = "任务已结束";
        else {
            boolean dup = false;
            for (Work w : r.user.works) dup |= w.taskId.equals(t.id);
            if (dup) msg = "您已报名该任务";
            else {
                Work w = new Work();
                w.id = s.nextId("");
                w.taskId = t.id;
                w.taskName = t.title;
                w.userId = r.user.info.id;
                w.ctime = ApiServer.now();
                w.status = 2;
                w.statusName = "待面试";
                w.interviewTime = s.quals.interviewTimes().get(0);
                w.interviewAddr = t.interviewAddr != null ? t.interviewAddr : t.place.workAddr;
                w.interviewContacts = t.interviewContacts != null ? t.interviewContacts : t.publishName;
                w.interviewPhone = t.interviewPhone != null ? t.interviewPhone : t.publishPhone;
                w.workPlace = t.place.workAddr;
                w.workPeriod = t.workTimeLimit;
                w.shareWords = (String) taskRow(r, t).get("shareWords");
                w.shareContent = (String) taskRow(r, t).get("shareContent");
                r.user.works.add(w);
                s.messages.send(r.user, "JUMP_WEB_INTERVIEW", "面试通知", "您报名的「" + t.title + "」请于" + w.interviewTime + "到"
                        + w.interviewAddr + "参加面试，联系人：" + w.interviewContacts + " " + w.interviewPhone,
                        null, t.id, r.abs("/cpage/task.html?tid=" + t.id));
                msg = "报名成功，面试时间：" + esc(w.interviewTime) + "，地点：" + esc(w.interviewAddr);
            }
        }
        return Raw.html(ApiServer.page("报名", "<h1>" + esc(t.title) + "</h1><p>" + msg + "</p>"
                + "<p><a href=\"/cpage/task.html?tid=" + t.id + "\">返回</a></p>"));
    }
}
