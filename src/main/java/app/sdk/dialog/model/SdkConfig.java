/*
 * Mutable configuration holder with a plain getter and setter for each field, plus a nested
 * MigtInfo. The fields are public, so they can be changed without the setters. Nothing here
 * validates values or derives one from another. Until set, int fields read 0 and reference fields
 * read null.
 */
package app.sdk.dialog.model;

public class SdkConfig {
    /**
     * This class gives no meaning to any int value here. 0 is also the value when a field was
     * never set, so it cannot be told apart from an explicit 0.
     */
    public int adv_status;
    public String ali_way;
    public String apple_check;
    public String apple_id;
    public int auth_control;
    public int bind_idcard;
    public int bind_phone;
    public int can_reg;
    public String follow_wechat_url;
    public String game_kf;
    public String game_mp;
    public int h5_apple;
    /**
     * This field is typed Object, so any value given is kept as is, and readers must check its
     * runtime type before casting.
     */
    public Object h5_pay_notify_url;
    public String h5_url;
    public int id;
    public int is_hongbao;
    public int is_vertical;
    public String lang;
    public int layout;
    public String load_pic_path;
    public String load_pic_url;
    /**
     * Also typed Object, so readers must check its runtime type as well.
     */
    public Object login_rule;
    /**
     * Null until set, and getMigt then returns null, so readers must check it before using its
     * fields.
     */
    public MigtInfo migt;
    public String mpId;
    public String mpName;
    public int online_kf;
    public String pay_app_id;
    public String pay_app_secret;
    public String pay_discount;
    public String pay_notify_url;
    public String pay_rule;
    public String pay_way;
    public int pid;
    public int platform;
    public String qqId;
    public int quick_login;
    public String remark;
    public int show_init;
    public int sort;
    public int switch_pay;
    public int type;
    public String wxId;

    /**
     * Each getter returns its field directly, so a returned MigtInfo is the same object held here.
     */
    public int getAdv_status() {
        return adv_status;
    }

    public String getAli_way() {
        return ali_way;
    }

    public String getApple_check() {
        return apple_check;
    }

    public String getApple_id() {
        return apple_id;
    }

    public int getAuth_control() {
        return auth_control;
    }

    public int getBind_idcard() {
        return bind_idcard;
    }

    public int getBind_phone() {
        return bind_phone;
    }

    public int getCan_reg() {
        return can_reg;
    }

    public String getFollow_wechat_url() {
        return follow_wechat_url;
    }

    public String getGame_kf() {
        return game_kf;
    }

    public String getGame_mp() {
        return game_mp;
    }

    public int getH5_apple() {
        return h5_apple;
    }

    /**
     * Returns Object, matching the field's loose type.
     */
    public Object getH5_pay_notify_url() {
        return h5_pay_notify_url;
    }

    public String getH5_url() {
        return h5_url;
    }

    public int getId() {
        return id;
    }

    public int getIs_hongbao() {
        return is_hongbao;
    }

    public int getIs_vertical() {
        return is_vertical;
    }

    public String getLang() {
        return lang;
    }

    public int getLayout() {
        return layout;
    }

    public String getLoad_pic_path() {
        return load_pic_path;
    }

    public String getLoad_pic_url() {
        return load_pic_url;
    }

    public Object getLogin_rule() {
        return login_rule;
    }

    public MigtInfo getMigt() {
        return migt;
    }

    public String getMpId() {
        return mpId;
    }

    public String getMpName() {
        return mpName;
    }

    public int getOnline_kf() {
        return online_kf;
    }

    public String getPay_app_id() {
        return pay_app_id;
    }

    public String getPay_app_secret() {
        return pay_app_secret;
    }

    public String getPay_discount() {
        return pay_discount;
    }

    public String getPay_notify_url() {
        return pay_notify_url;
    }

    public String getPay_rule() {
        return pay_rule;
    }

    public String getPay_way() {
        return pay_way;
    }

    public int getPid() {
        return pid;
    }

    public int getPlatform() {
        return platform;
    }

    public String getQqId() {
        return qqId;
    }

    public int getQuick_login() {
        return quick_login;
    }

    public String getRemark() {
        return remark;
    }

    public int getShow_init() {
        return show_init;
    }

    public int getSort() {
        return sort;
    }

    public int getSwitch_pay() {
        return switch_pay;
    }

    public int getType() {
        return type;
    }

    public String getWxId() {
        return wxId;
    }

    /**
     * Each setter stores its argument without checks, and null is accepted for every reference
     * field.
     */
    public void setAdv_status(int adv_status) {
        this.adv_status = adv_status;
    }

    public void setAli_way(String ali_way) {
        this.ali_way = ali_way;
    }

    public void setApple_check(String apple_check) {
        this.apple_check = apple_check;
    }

    public void setApple_id(String apple_id) {
        this.apple_id = apple_id;
    }

    public void setAuth_control(int auth_control) {
        this.auth_control = auth_control;
    }

    public void setBind_idcard(int bind_idcard) {
        this.bind_idcard = bind_idcard;
    }

    public void setBind_phone(int bind_phone) {
        this.bind_phone = bind_phone;
    }

    public void setCan_reg(int can_reg) {
        this.can_reg = can_reg;
    }

    public void setFollow_wechat_url(String follow_wechat_url) {
        this.follow_wechat_url = follow_wechat_url;
    }

    public void setGame_kf(String game_kf) {
        this.game_kf = game_kf;
    }

    public void setGame_mp(String game_mp) {
        this.game_mp = game_mp;
    }

    public void setH5_apple(int h5_apple) {
        this.h5_apple = h5_apple;
    }

    /**
     * Accepts any object, including null.
     */
    public void setH5_pay_notify_url(Object h5_pay_notify_url) {
        this.h5_pay_notify_url = h5_pay_notify_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_hongbao(int is_hongbao) {
        this.is_hongbao = is_hongbao;
    }

    public void setIs_vertical(int is_vertical) {
        this.is_vertical = is_vertical;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setLoad_pic_path(String load_pic_path) {
        this.load_pic_path = load_pic_path;
    }

    public void setLoad_pic_url(String load_pic_url) {
        this.load_pic_url = load_pic_url;
    }

    public void setLogin_rule(Object login_rule) {
        this.login_rule = login_rule;
    }

    /**
     * Stores the reference itself, so later changes to that MigtInfo show through this config.
     */
    public void setMigt(MigtInfo migt) {
        this.migt = migt;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public void setMpName(String mpName) {
        this.mpName = mpName;
    }

    public void setOnline_kf(int online_kf) {
        this.online_kf = online_kf;
    }

    public void setPay_app_id(String pay_app_id) {
        this.pay_app_id = pay_app_id;
    }

    public void setPay_app_secret(String pay_app_secret) {
        this.pay_app_secret = pay_app_secret;
    }

    public void setPay_discount(String pay_discount) {
        this.pay_discount = pay_discount;
    }

    public void setPay_notify_url(String pay_notify_url) {
        this.pay_notify_url = pay_notify_url;
    }

    public void setPay_rule(String pay_rule) {
        this.pay_rule = pay_rule;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public void setQuick_login(int quick_login) {
        this.quick_login = quick_login;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShow_init(int show_init) {
        this.show_init = show_init;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSwitch_pay(int switch_pay) {
        this.switch_pay = switch_pay;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    /**
     * Static nested, so it can be created without an SdkConfig. All its fields are public, with no
     * accessors or checks.
     */
    public static class MigtInfo {
        public String label;
        public String colorHex;
        /**
         * gravity, the margins and padding are plain ints, and no unit or range is enforced here.
         */
        public int gravity;
        public int marginLeft;
        public int marginTop;
        public int padding;
        public String linkUrl;
        /**
         * Ids from the server's "migt" object (or the stored copies); 0 means not given.
         */
        public int subGid;
        public int gid;
        public int advCid;
        public int pkgId;
        /**
         * These String fields stay null until assigned.
         */
        public String os;
        public String uname;
        public String pwd;

    }
}
