/*
 * Holds one APN record as a mutable bean and converts it between three forms: a ContentValues map
 * for writing a row (getContentValue), a Cursor row read by column position (coverfromCursor), and
 * a Parcel for passing the record across processes (writeToParcel, the Parcel constructor and
 * CREATOR). Fields start at empty strings, -1 for key, authtype and sub_id, "IP" for both
 * protocols and true for carrier_enabled, so an unset field still holds a value. The Parcel pair
 * carries every field, while the map and the cursor read each leave some out, so a record written
 * to a row and read back keeps only the fields both sides share.
 */
package com.obtatec.cloudpos.aidl.system;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class ApnInfoExt implements Parcelable {

    /**
     * Row id; stays -1 until coverfromCursor or the Parcel constructor sets it. Filled from cursor
     * column 0 and carried in the Parcel, but never put into the ContentValues map.
     */
    private int key=-1;			//键
    private String name="";		//名称
    private String apn="";		//接入点
    private String mcc="";      //mcc
    private String mnc="";       //mnc
    private String user="";     //用户名
    private String server="";   //服务器
    private String password=""; //密码
    private String proxy="";    //代理
    private String port="";     //端口
    private String mmsproxy=""; //mms代理
    private String mmsport="";  //mms端口
    private String mmsc="";     //mmsc
    /**
     * Written to the map even while still -1, and read back from cursor column 15.
     */
    private int authtype=-1;    //认证类型 -1:未设置
    private String type="";     //apn接入点类型
    /**
     * Read from cursor column 17 and carried in the Parcel, but getContentValue never writes it,
     * so inserting a record through that map cannot set it.
     */
    private int current=0;      //是否启用的apn
    private int sourcetype=0;	//是否系统自带的Apn
    private String csdnum="";
    /**
     * Both protocol fields default to "IP" and are written to the map on every SDK level.
     */
    private String protocol="IP";
    private String roaming_protocol="IP";
    private String omacpid="";
    private String napid="";
    private String proxyid="";
    /**
     * Stored as 1 or 0 in the map, as a single byte in the Parcel, and read back from the cursor
     * as true for any positive int.
     */
    private boolean carrier_enabled=true;

    public boolean isCarrier_enabled() {
        return carrier_enabled;
    }

    public void setCarrier_enabled(boolean carrier_enabled) {
        this.carrier_enabled = carrier_enabled;
    }

    public int getBearer() {
        return bearer;
    }

    public void setBearer(int bearer) {
        this.bearer = bearer;
    }

    public String getSpn() {
        return spn;
    }

    public void setSpn(String spn) {
        this.spn = spn;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPnn() {
        return pnn;
    }

    public void setPnn(String pnn) {
        this.pnn = pnn;
    }

    public String getPpp() {
        return ppp;
    }

    public void setPpp(String ppp) {
        this.ppp = ppp;
    }

    public String getMvno_type() {
        return mvno_type;
    }

    public void setMvno_type(String mvno_type) {
        this.mvno_type = mvno_type;
    }

    public String getMvno_match_data() {
        return mvno_match_data;
    }

    public void setMvno_match_data(String mvno_match_data) {
        this.mvno_match_data = mvno_match_data;
    }

    public int getSub_id() {
        return sub_id;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public boolean isModem_cognitive() {
        return modem_cognitive;
    }

    public void setModem_cognitive(boolean modem_cognitive) {
        this.modem_cognitive = modem_cognitive;
    }

    public int getMax_conns() {
        return max_conns;
    }

    public void setMax_conns(int max_conns) {
        this.max_conns = max_conns;
    }

    public int getWait_time() {
        return wait_time;
    }

    public void setWait_time(int wait_time) {
        this.wait_time = wait_time;
    }

    public int getMax_conns_time() {
        return max_conns_time;
    }

    public void setMax_conns_time(int max_conns_time) {
        this.max_conns_time = max_conns_time;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * These fields sit below their getters, which Java permits; their initial values still apply
     * before the constructor body runs. Apart from the Parcel, they reach the ContentValues map
     * only on SDK level 26 (O) and below.
     */
    private int bearer=0;
    private String spn="";
    private String imsi="";
    private String pnn="";
    private String ppp="";
    private String mvno_type="";
    private String mvno_match_data="";
    /**
     * Defaults to -1, and that value is written to the map as is when the SDK level allows it.
     */
    private int sub_id=-1;
    private int profile_id=0;
    private boolean modem_cognitive=false;
    /**
     * The four values from here to mtu are parceled and, on SDK level 26 and below, written to the
     * map.
     */
    private int max_conns=0;
    private int wait_time=0;
    private int max_conns_time=0;
    private int mtu=0;

    public String getNapid() {
        return napid;
    }

    public void setNapid(String napid) {
        this.napid = napid;
    }

    public String getProxyid() {
        return proxyid;
    }

    public void setProxyid(String proxyid) {
        this.proxyid = proxyid;
    }

    public String getMmsproxy() {
        return mmsproxy;
    }

    public void setMmsproxy(String mmsproxy) {
        this.mmsproxy = mmsproxy;
    }

    public String getMmsport() {
        return mmsport;
    }

    public void setMmsport(String mmsport) {
        this.mmsport = mmsport;
    }

    public String getMmsc() {
        return mmsc;
    }

    public void setMmsc(String mmsc) {
        this.mmsc = mmsc;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getSourcetype() {
        return sourcetype;
    }

    public void setSourcetype(int sourcetype) {
        this.sourcetype = sourcetype;
    }

    public String getCsdnum() {
        return csdnum;
    }

    public void setCsdnum(String csdnum) {
        this.csdnum = csdnum;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRoaming_protocol() {
        return roaming_protocol;
    }

    public void setRoaming_protocol(String roaming_protocol) {
        this.roaming_protocol = roaming_protocol;
    }

    public String getOmacpid() {
        return omacpid;
    }

    public void setOmacpid(String omacpid) {
        this.omacpid = omacpid;
    }

    /**
     * Leaves every field at its declared default; callers fill it with setters, coverfromCursor or
     * the Parcel constructor.
     */
    public ApnInfoExt() {

    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public int getAuthtype() {
        return authtype;
    }

    public void setAuthtype(int authtype) {
        this.authtype = authtype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints every field in the same order the Parcel uses, with strings in single quotes and
        // numbers and booleans bare.
        return "ApnInfoExt{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", apn='" + apn + '\'' +
                ", mmc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", user='" + user + '\'' +
                ", server='" + server + '\'' +
                ", password='" + password + '\'' +
                ", proxy='" + proxy + '\'' +
                ", port='" + port + '\'' +
                ", mmsproxy='" + mmsproxy + '\'' +
                ", mmsport='" + mmsport + '\'' +
                ", mmsc='" + mmsc + '\'' +
                ", authtype=" + authtype +
                ", type='" + type + '\'' +
                ", current=" + current +
                ", sourcetype=" + sourcetype +
                ", csdnum='" + csdnum + '\'' +
                ", protocol='" + protocol + '\'' +
                ", roaming_protocol='" + roaming_protocol + '\'' +
                ", omacpid='" + omacpid + '\'' +
                ", napid='" + napid + '\'' +
                ", proxyid='" + proxyid + '\'' +
                ", carrier_enabled=" + carrier_enabled +
                ", bearer=" + bearer +
                ", spn='" + spn + '\'' +
                ", imsi='" + imsi + '\'' +
                ", pnn='" + pnn + '\'' +
                ", ppp='" + ppp + '\'' +
                ", mvpo_type='" + mvno_type + '\'' +
                ", mvno_match_data='" + mvno_match_data + '\'' +
                ", sub_id=" + sub_id +
                ", profile_id=" + profile_id +
                ", modem_cognitive=" + modem_cognitive +
                ", max_conns=" + max_conns +
                ", wait_time=" + wait_time +
                ", max_conns_time=" + max_conns_time +
                ", mtu=" + mtu +
                '}';
    }

    /**
     * Builds a column-to-value map for inserting or updating an APN row. The 18 entries before the
     * version check are always present; the rest depend on the running SDK level. key and current
     * are never included, so neither is set through this map.
     */
    public ContentValues getContentValue(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        // numeric is the plain concatenation of mcc and mnc, for example "460" and "01" give
        // "46001".
        contentValues.put("numeric", mcc+mnc);
        contentValues.put("mcc", mcc);
        contentValues.put("mnc",mnc);
        contentValues.put("apn",apn);
        contentValues.put("user",user);
        contentValues.put("server",server);
        contentValues.put("password",password);
        contentValues.put("proxy",proxy);
        contentValues.put("port",port);
        contentValues.put("mmsc",mmsc);
        contentValues.put("authtype",authtype);
        contentValues.put("type",type);
        contentValues.put("sourcetype",sourcetype);
        contentValues.put("protocol",protocol);
        contentValues.put("roaming_protocol",roaming_protocol);
        contentValues.put("napid",napid);
        contentValues.put("proxyid",proxyid);

        // VERSION_CODES.O is API level 26, so this block runs on 26 and every lower level; on
        // newer devices mmsproxy, mmsport, bearer, carrier_enabled and the other fields below are
        // left out of the map entirely.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.O){
            // The boolean becomes an int, 1 for true and 0 for false, matching the
            // positive-means-true test in coverfromCursor.
            contentValues.put("carrier_enabled",carrier_enabled?1:0);
            contentValues.put("mvno_type",mvno_type);
            contentValues.put("mvno_match_data",mvno_match_data);
            contentValues.put("sub_id",sub_id);
            contentValues.put("modem_cognitive",modem_cognitive?1:0);
            contentValues.put("mvno_match_data",mvno_match_data);
            contentValues.put("max_conns",max_conns);
            contentValues.put("wait_time",wait_time);
            contentValues.put("max_conns_time",max_conns_time);
            contentValues.put("mtu",mtu);
            contentValues.put("mmsproxy",mmsproxy);
            contentValues.put("mmsport",mmsport);
            contentValues.put("imsi",imsi);
            contentValues.put("pnn",pnn);
            contentValues.put("ppp",ppp);
            contentValues.put("bearer",bearer);
            contentValues.put("spn",spn);
            contentValues.put("omacpid",omacpid);
            contentValues.put("csdnum",csdnum);
            contentValues.put("profile_id",profile_id);
        }

        // A new map is built on each call, so callers can add or change entries without touching
        // this object.
        return contentValues;
    }

    /**
     * Reads by fixed column position, so the cursor's projection must match this exact order or
     * values land in the wrong fields. Columns 2, 5 and 27 to 30 are skipped, as are max_conns,
     * wait_time, max_conns_time and mtu. Returns this object, mutated in place.
     */
    public ApnInfoExt coverfromCursor(Cursor cursor){
        // Each get call takes a zero-based column index, so the caller's projection decides what
        // each setter receives; the cursor must already sit on a row, such as after moveToNext
        // returned true.
        setKey(cursor.getInt(0));
        setName(cursor.getString(1));
        setMcc(cursor.getString(3));
        setMnc(cursor.getString(4));
        setApn(cursor.getString(6));
        setUser(cursor.getString(7));
        setServer(cursor.getString(8));
        setPassword(cursor.getString(9));
        setProxy(cursor.getString(10));
        setPort(cursor.getString(11));
        setMmsproxy(cursor.getString(12));
        setMmsport(cursor.getString(13));
        setMmsc(cursor.getString(14));
        setAuthtype(cursor.getInt(15));
        setType(cursor.getString(16));
        // current is filled here although getContentValue never writes it back.
        setCurrent(cursor.getInt(17));
        setSourcetype(cursor.getInt(18));
        setCsdnum(cursor.getString(19));
        setProtocol(cursor.getString(20));
        setRoaming_protocol(cursor.getString(21));
        setOmacpid(cursor.getString(22));
        setNapid(cursor.getString(23));
        setProxyid(cursor.getString(24));
        // Any positive int counts as enabled; 0 and negative values give false.
        setCarrier_enabled(cursor.getInt(25)>0);
        setBearer(cursor.getInt(26));
        setSpn(cursor.getString(31));
        setImsi(cursor.getString(32));
        setPnn(cursor.getString(33));
        setPpp(cursor.getString(34));
        setMvno_type(cursor.getString(35));
        setMvno_match_data(cursor.getString(36));
        setSub_id(cursor.getInt(37));
        setProfile_id(cursor.getInt(38));
        // Same positive-means-true rule as carrier_enabled at column 25.
        setModem_cognitive(cursor.getInt(39)>0);

        // Returning this lets a caller write new ApnInfoExt().coverfromCursor(cursor) in one
        // expression.
        return this;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 38 fields in a fixed order that the Parcel constructor reads back one for
        // one; inserting, removing or reordering a line here without the same change there shifts
        // every later value into the wrong field.
        dest.writeInt(key);
        dest.writeString(name);
        dest.writeString(apn);
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeString(user);
        dest.writeString(server);
        dest.writeString(password);
        dest.writeString(proxy);
        dest.writeString(port);
        dest.writeString(mmsproxy);
        dest.writeString(mmsport);
        dest.writeString(mmsc);
        dest.writeInt(authtype);
        dest.writeString(type);
        dest.writeInt(current);
        dest.writeInt(sourcetype);
        dest.writeString(csdnum);
        dest.writeString(protocol);
        dest.writeString(roaming_protocol);
        dest.writeString(omacpid);
        dest.writeString(napid);
        dest.writeString(proxyid);
        // Booleans go out as one byte each, 1 or 0, and the Parcel constructor reads them back
        // with readByte.
        dest.writeByte((byte) (carrier_enabled ? 1 : 0));
        dest.writeInt(bearer);
        dest.writeString(spn);
        dest.writeString(imsi);
        dest.writeString(pnn);
        dest.writeString(ppp);
        dest.writeString(mvno_type);
        dest.writeString(mvno_match_data);
        dest.writeInt(sub_id);
        dest.writeInt(profile_id);
        dest.writeByte((byte) (modem_cognitive ? 1 : 0));
        dest.writeInt(max_conns);
        dest.writeInt(wait_time);
        dest.writeInt(max_conns_time);
        dest.writeInt(mtu);
    }

    /**
     * Rebuilds a record in the exact order writeToParcel used. A string written as null comes back
     * as null, replacing the empty-string default.
     */
    protected ApnInfoExt(Parcel in) {
        key = in.readInt();
        name = in.readString();
        apn = in.readString();
        mcc = in.readString();
        mnc = in.readString();
        user = in.readString();
        server = in.readString();
        password = in.readString();
        proxy = in.readString();
        port = in.readString();
        mmsproxy = in.readString();
        mmsport = in.readString();
        mmsc = in.readString();
        authtype = in.readInt();
        type = in.readString();
        current = in.readInt();
        sourcetype = in.readInt();
        csdnum = in.readString();
        protocol = in.readString();
        roaming_protocol = in.readString();
        omacpid = in.readString();
        napid = in.readString();
        proxyid = in.readString();
        // Any nonzero byte reads as true.
        carrier_enabled = in.readByte() != 0;
        bearer = in.readInt();
        spn = in.readString();
        imsi = in.readString();
        pnn = in.readString();
        ppp = in.readString();
        mvno_type = in.readString();
        mvno_match_data = in.readString();
        sub_id = in.readInt();
        profile_id = in.readInt();
        modem_cognitive = in.readByte() != 0;
        max_conns = in.readInt();
        wait_time = in.readInt();
        max_conns_time = in.readInt();
        mtu = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR; Parcel and AIDL stubs call createFromParcel to
     * rebuild a record and newArray to size a typed array.
     */
    public static final Creator<ApnInfoExt> CREATOR = new Creator<ApnInfoExt>() {
        @Override
        public ApnInfoExt createFromParcel(Parcel in) {
            return new ApnInfoExt(in);
        }

        @Override
        public ApnInfoExt[] newArray(int size) {
            return new ApnInfoExt[size];
        }
    };
}
