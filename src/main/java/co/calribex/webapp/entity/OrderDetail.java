package co.calribex.webapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderDetail  implements Parcelable{
    /**

     * qr_code : 9223372036854775807
     * order_status : 3
     * iOID	int	订单号
     iMID	int	用户ID
     iCourseId	int	课程ID
     dAmount	float	金额
     iPayStatus	int	付款状态
     sPayPlatformId	string	ID
     iPayWay	int	支付方式
     dtPayTime	datetime	支付时间
     iStatus	int	状态
     dtCreate	datetime	创建时间
     dtModify	datetime	修改时间

     iPayStatus		int	付款状态 1已付款成功、2已付款失败、3 未付款
     detail		list	明细列表
     sPics		list	所有图片列表
     sAddress		string	预约地址
     sName		string	所属课程名称
     qr_code		string	二维码内容
     order_status		string	订单状态：1 已付款成功,2 付款失败,3 未付款
     */

    public String qr_code;
    public String order_status;

    public String iOID;
    public String iMID;
    public String iSellerMID;
    public String iCourseId;
    public String dAmount;
    public String iPayStatus;
    public String sPayPlatformId;
    public String iPayWay;
    public String dtPayTime;
    public String iStatus;
    public String dtCreate;
    public String dtModify;
    public String sName;
    public String sAddress;
    public List<String> sPics;
    public List<TicketDetail> detail;

    /**
     * Reads in the exact order writeToParcel writes. qr_code and order_status come after sAddress,
     * not in declaration order. Reordering either side misassigns every later field.
     */
    protected OrderDetail(Parcel in) {
        iOID = in.readString();
        iMID = in.readString();
        iSellerMID = in.readString();
        iCourseId = in.readString();
        dAmount = in.readString();
        iPayStatus = in.readString();
        sPayPlatformId = in.readString();
        iPayWay = in.readString();
        dtPayTime = in.readString();
        iStatus = in.readString();
        dtCreate = in.readString();
        dtModify = in.readString();
        sName = in.readString();
        sAddress = in.readString();
        qr_code = in.readString();
        order_status = in.readString();
        sPics = in.createStringArrayList();
        // Needs TicketDetail to be Parcelable with a CREATOR, and the list is rebuilt from it.
        detail = in.createTypedArrayList(TicketDetail.CREATOR);
    }

    /**
     * No-arg constructor for building an instance without a Parcel.
     */
    public OrderDetail() {
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(iOID);
        dest.writeString(iMID);
        dest.writeString(iSellerMID);
        dest.writeString(iCourseId);
        dest.writeString(dAmount);
        dest.writeString(iPayStatus);
        dest.writeString(sPayPlatformId);
        dest.writeString(iPayWay);
        dest.writeString(dtPayTime);
        dest.writeString(iStatus);
        dest.writeString(dtCreate);
        dest.writeString(dtModify);
        dest.writeString(sName);
        dest.writeString(sAddress);
        dest.writeString(qr_code);
        dest.writeString(order_status);
        dest.writeStringList(sPics);
        dest.writeTypedList(detail);
    }
}
