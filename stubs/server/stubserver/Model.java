package stubserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement API server's state: what data.json holds (loaded by Gson into these classes) and
 * what users add while it runs. Field names that reach the app are the app's entity field names.
 */
public class Model {

    /** data.json, the starting data. Days are offsets from the day the server starts. */
    public static class Data {
        public List<Area> areas = new ArrayList<>();
        public List<Bank> banks = new ArrayList<>();
        public List<NameValue> educations = new ArrayList<>();
        public List<NameValue> schools = new ArrayList<>();
        public List<WorkType> workTypes = new ArrayList<>();
        public List<Corp> corps = new ArrayList<>();
        public List<Task> tasks = new ArrayList<>();
        public List<User> users = new ArrayList<>();
        public Ad ad;
        public Ad banner;
        public NameValue servicePhone;
        public Map<String, String> about = new LinkedHashMap<>();
        public Map<String, Map<String, String>> config = new LinkedHashMap<>();
        public Map<String, String> pages = new LinkedHashMap<>();
        public List<String> interviewSlots = new ArrayList<>();
        public Settings settings = new Settings();
    }

    public static class Settings {
        public int reviewDelaySeconds = 5;
        public int smsTtlSeconds = 300;
        public int smsIntervalSeconds = 60;
        public double serviceFeeRate = 0;
        public String welcomeTitle;
        public String welcomeText;
    }

    public static class NameValue {
        public String name, value;
        public NameValue() { }
        public NameValue(String name, String value) { this.name = name; this.value = value; }
    }

    public static class Area {
        public String id, areaName;
        public List<Area> child = new ArrayList<>();
    }

    public static class Bank {
        public String id, bankName;
    }

    public static class Ad {
        public int startDay, endDay;
        public String showTime;
        public List<String> images = new ArrayList<>();
    }

    public static class Question {
        public String q;
        public List<String> options = new ArrayList<>();
        public int answer;
    }

    public static class WorkType {
        public String id, title, icon, auditType, needBaseAuth, interview, desc, training;
        public List<Question> exam = new ArrayList<>();
    }

    public static class Corp {
        public String id, name, addr, phone, logo, star;
        public int ratings;
    }

    public static class Place {
        public String provinceName, cityName, districtId, districtName, workAddr, latitude, longitude;
    }

    public static class Task {
        public String id, corpId, workTypeId, title, taskType, perUnitSalary, unit, overtimeWages, overtimeUnit;
        public String workTime, workDuration, workDuty, remark, number, needWorkTime, publishName, publishPhone;
        public String requireEducation, requireExperience, workTimeLimit;
        public String interviewAddr, interviewContacts, interviewPhone;
        public int startDay, days, publishDay, taken;
        public Place place = new Place();

        LocalDate startDate() { return Model.baseDate.plusDays(startDay); }
        LocalDate endDate() { return startDate().plusDays(Math.max(days, 1) - 1); }
        LocalDate publishDate() { return Model.baseDate.plusDays(publishDay); }
        long startMillis() { return millis(startDate(), workTime.split("-")[0]); }
        long endMillis() { return millis(endDate(), workTime.split("-")[1]); }
        boolean ended() { return System.currentTimeMillis() > endMillis(); }
        int hoursPerDay() { return Integer.parseInt(workDuration); }
        BigDecimal dayPay() {
            BigDecimal p = new BigDecimal(perUnitSalary);
            if ("MONTH".equals(unit)) return p.divide(BigDecimal.valueOf(22), 2, java.math.RoundingMode.HALF_UP);
            return "DAY".equals(unit) ? p : p.multiply(BigDecimal.valueOf(hoursPerDay()));
        }
        BigDecimal expected() { return dayPay().multiply(BigDecimal.valueOf(days)); }
        String salary() { return perUnitSalary + ("DAY".equals(unit) ? "元/天" : "MONTH".equals(unit) ? "元/月" : "元/小时"); }
    }

    /** The user's profile, in the shape of the app's UserInfo. */
    public static class Profile {
        public String id, realName, sex, education, idNumber, picture, photoFront, photoBack, photoEducation;
        public String provinceId, provinceName = "", cityId, cityName = "", districtId, districtName = "", addrExtend;
        public String student = "0", studentCard1, studentCard2, schoolId, schoolName;
        public String status = "NO_APPLY", statusName, remark;
        public String workQuality = "0", abilityLevel = "0", englishName, riteName, appearanceName;
        public String passLaborWorkTypeNum = "0";
    }

    /** A user's qualification for one work type. */
    public static class Qual {
        public String status = "NO_APPLY", remark, interviewTime;
        public Map<String, String> healthCertificate;
    }

    public static class User {
        public String mobile;
        public Profile info = new Profile();
        public Map<String, Qual> quals = new LinkedHashMap<>();
        public String aliAccount, aliRealName;
        public String bankId, cardNumber, userRealName;
        public String clientid;
        public String balance = "0";
        public List<Order> orders = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
        public List<CashLog> cashLogs = new ArrayList<>();
        public List<Charge> charges = new ArrayList<>();
        public List<Work> works = new ArrayList<>();

        Qual qual(String workTypeId) {
            Qual q = quals.get(workTypeId);
            if (q == null) {
                q = new Qual();
                quals.put(workTypeId, q);
            }
            return q;
        }
    }

    public static class Order {
        public String id, taskId, status, ctime, score, comment;
        public Map<String, Object> report;
        /** Settlement made by the employer from the report: totalAmount, realAmount, settlement{...}. */
        public Map<String, Object> settlement;
        /** day (yyyy-MM-dd) → [clock-in time, clock-out time]. */
        public Map<String, String[]> attendance = new LinkedHashMap<>();
    }

    public static class Message {
        public String id, messageNo, userId, type, typeName, title, content, ctime, status, statusName, orderId, taskId, url;
    }

    /** Feedback from the More tab; mobile is null for a guest's. */
    public static class Feedback {
        public String id, mobile, content, ctime;
    }

    public static class CashLog {
        public String id, method, methodName, ctime, amount, status, statusName, errorinfo;
    }

    public static class Charge {
        public String id, chargeType, chargeTypeName, ctime, orderNo, amount;
    }

    public static class Work {
        public String id, taskId, taskName, ctime, statusName, userId, shareWords, shareContent;
        public String interviewAddr, interviewContacts, interviewPhone, interviewTime, workPeriod, workPlace;
        public int status;
    }

    /** The day the day offsets count from. */
    static LocalDate baseDate = LocalDate.now();

    static long millis(LocalDate day, String hhmm) {
        return day.atTime(LocalTime.parse(hhmm.trim())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
