/*
 * Holds Chinese display strings and numeric flags, maps icon names, model numbers and server error
 * codes to Android resource ids or messages, and generates request serial numbers. The serial
 * numbers come from a timestamp plus a wrapping counter, hashed by MD5Util.
 */
package com.melbeno.constant;

import com.melbeno.R;
import com.melbeno.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringConstant {
    public static final String WIFI_STATE_UNCONNECT = "未连接";
    public static final String WIFI_STATE_ON_CONNECTING = "正在连接";
    public static final String WIFI_STATE_CONNECT = "已连接";

    public static int TERMINAL_HEAD_PIC_TYPE_SYSTEM = 0;

    public static int TERMINAL_HEAD_PIC_TYPE_CUSTOM = 1;

    public static int MAINTYPE_1 = 0x01;
    public static int MAINTYPE_2 = 0x02;
    public static int MAINTYPE_3 = 0x03;

    public static String softversion_I9P = "I9（P）";

    /**
     * Shared counter that only createSerialNo reads or writes. That method is static synchronized,
     * so every access holds the class lock.
     */
    private static int count = 0;

    //产生唯一的序列号
    public static synchronized String createSerialNo() {
        // The counter advances before use and resets to 0 when it reaches 10000, so the values run
        // 1 to 9999, then 0, then 1 again.
        count++;
        if (count == 10000) {
            count = 0;
        }
        StringBuffer sb = new StringBuffer();
        // The format is built per call. Its 14-digit output changes only once per second, so
        // within one second the counter alone separates the inputs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sb.append(sdf.format(new Date()));
        // Pads the counter to four digits, for example 7 becomes "0007" and 42 becomes "0042". The
        // string before hashing is always 18 digits.
        if (count < 10) {
            sb.append("000");
        } else if (count < 100) {
            sb.append("00");
        } else if (count < 1000) {
            sb.append("0");
        }
        sb.append(count);
        // The random suffix still varies the hash input when two calls in the same second share a
        // counter value after it wraps.
        return MD5Util.MD5(sb.toString() + "|" + Math.random());
    }

    /**
     * Uses exact, case-sensitive matches on four file names. Any other name, including null, gives
     * headpic_default, because equals is called on the literal.
     */
    public static int getIconResource(String icon) {
        int rs = R.drawable.headpic_default;
        if ("baby_boy.png".equals(icon)) {
            rs = R.drawable.headpic1;
        } else if ("baby_boy1.png".equals(icon)) {
            rs = R.drawable.headpic2;
        } else if ("baby_girl.png".equals(icon)) {
            rs = R.drawable.headpic3;
        } else if ("baby_girl1.png".equals(icon)) {
            rs = R.drawable.headpic4;
        }
        return rs;
    }

    /**
     * Only models 1, 2, 3 and 5 have names. Model 4, zero, negatives and every other value fall
     * back to default_empty.
     */
    public static int getModelNameResource(int model) {
        int modelName = R.string.default_empty;
        if (model == 1) {
            modelName = R.string.contextual_model_setting_1;
        } else if (model == 2) {
            modelName = R.string.contextual_model_setting_2;
        } else if (model == 3) {
            modelName = R.string.contextual_model_setting_3;
        } else if (model == 5) {
            modelName = R.string.contextual_model_setting_5;
        }
        return modelName;
    }

    /**
     * Maps server error codes from 100001 to 100035 to user-facing messages. Codes 100023 and
     * 100024 have no branch, so they, like any unknown code, get the generic "请求失败" message.
     */
    public static String getErrorMsg(int errorId) {
        String msg = "请求失败";
        if (errorId == 100001) {
            msg = "用户名不存在";
        } else if (errorId == 100002) {
            msg = "密码错误";
        } else if (errorId == 100003) {
            msg = "登陆过期，请重新登陆";
        } else if (errorId == 100004) {
            msg = "请先获取验证码";
        } else if (errorId == 100005) {
            msg = "验证码失效，请重新获取";
        } else if (errorId == 100006) {
            msg = "验证码错误";
        } else if (errorId == 100007) {
            msg = "已注册成功，请使用密码登陆";
        } else if (errorId == 100008) {
            msg = "旧密码错误";
        } else if (errorId == 100009) {
            msg = "设备账号密码错误";
        } else if (errorId == 100010) {
            msg = "账号机型不是APP机型";
        } else if (errorId == 100011) {
            msg = "您已绑定该设备";
        } else if (errorId == 100012) {
            msg = "非法访问";
        } else if (errorId == 100013) {
            msg = "操作失败，您不是管理员";
        } else if (errorId == 100014) {
            msg = "您是该设备管理员并且该设备绑定人数超过2人，请切换至该设备进入管理员界面先转移管理员给他人再解除绑定关系";
        } else if (errorId == 100015) {
            msg = "数据不存在";
        } else if (errorId == 100016) {
            msg = "设备未开机或未开通GPRS功能";
        } else if (errorId == 100017) {
            msg = "用户名已存在";
        } else if (errorId == 100018) {
            msg = "获取短信次数受限";
        } else if (errorId == 100019) {
            msg = "获取短信太频繁，请稍后再进行获取";
        } else if (errorId == 100020) {
            msg = "图片内容输入不正确";
        } else if (errorId == 100021) {
            msg = "绑定请求成功发送给管理员，等待管理员确认";
        } else if (errorId == 100022) {
            msg = "绑定请求已发送给管理员，等待管理员确认";
        } else if (errorId == 100025) {
            msg = "个人信息不完善，请去个人信息设置对我称呼";
        } else if (errorId == 100026) {
            msg = "亲情号码最多添加50个";
        } else if (errorId == 100027) {
            msg = "家长管理密码不正确";
        } else if (errorId == 100028) {
            msg = "监护人号码未设置，请去号码管理进行设置";
        } else if (errorId == 100029) {
            msg = "未及时确认，已按照默认设置处理";
        } else if (errorId == 100030) {
            msg = "保存失败，该授权请求已被确认不允许使用";
        } else if (errorId == 100031) {
            msg = "保存失败，该授权请求已被确认允许使用10分钟";
        } else if (errorId == 100032) {
            msg = "保存失败，该授权请求已被确认允许使用20分钟";
        } else if (errorId == 100033) {
            msg = "保存失败，该授权请求已被确认允许使用30分钟";
        } else if (errorId == 100034) {
            msg = "系统未查询到该设备账号，请确认输入是否有误，或参考说明书'家长管理APP'章节，重新输入正确的设备账号。";
        } else if (errorId == 100035) {
            msg = "该设备只支持通过输入设备帐号和密码的方式绑定";
        }
        return msg;
    }
}
