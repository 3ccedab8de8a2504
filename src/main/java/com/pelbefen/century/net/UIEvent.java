/*
 * Defines plain value classes, one per kind of message, each carrying only the data its message
 * needs; several are empty and signal by their type alone. Base and its subclasses add addressing:
 * a destination hash of 0 reaches every receiver, and any other value reaches only the object
 * whose hashCode matches. InnerMessage tells its messages apart by an int type code, and
 * CartInnerMessage adds a cart id.
 */
package com.pelbefen.century.net;

public class UIEvent {

    /**
     * Values are fixed at construction: the fields are private and read through same-named
     * accessors, with no setters.
     */
    public static class FriendSubscribe {
        private int fragment_type;
        private String nick_name;
        private int member_id;
        private boolean subscribe;

        public int fragment_type(){return this.fragment_type;}

        public String nick_name(){return this.nick_name;}

        public int member_id() { return member_id; }

        public boolean subscribe() { return subscribe; }

        public FriendSubscribe(int fragment_type , String nick_name, int member_id, boolean subscribe){
            this.fragment_type = fragment_type;
            this.nick_name = nick_name;
            this.member_id = member_id;
            this.subscribe = subscribe;
        }
    }

    public static class SystemDialog{
        private String msg;
        public String msg(){return this.msg;}
    }

    public static class ArticleDelEvent{
        private int specialId;

        public ArticleDelEvent(int specialId){
            this.specialId = specialId;
        }

        public int getSpecialId(){
            return this.specialId;
        }



    }
    /**
     * Holds a type label and a count as given. Neither is checked, so a negative count passes
     * through unchanged.
     */
    public static class ArticleNewEvent{

        public ArticleNewEvent(String articleType,int count){
            this.articleType = articleType;
            this.count = count;
        }
        private String articleType;
        private int count;

        public String getArticleType(){
           return this.articleType;
        }
        public int getCount(){
            return this.count;
        }

    }

    public static class ArticleRead{
    }

    public static class GoodsNoticed {
        public int hash_code;
        public GoodsNoticed(int hash_code){
            this.hash_code = hash_code;
        }
    }

    /**
     * This and several classes below carry a sender-supplied hash_code alongside their data. Their
     * public fields can still be changed after construction.
     */
    public static class GoodsSku {
        public int from_where;
        public int goods_id;
        public int hash_code;
        public GoodsSku(int from_where, int goods_id, int hash_code){
            this.from_where = from_where;
            this.goods_id = goods_id;
            this.hash_code = hash_code;
        }
    }

    public static class CartList {

    }

    public static class RefreshCartNum {

    }

    public static class RefreshHomePage {

    }
    public static class AddBundling {
        public int bl_id;
        public int hash_code;

        public AddBundling(int bl_id, int hash_code) {
            this.bl_id = bl_id;
            this.hash_code = hash_code;
        }
    }

    /**
     * end_location is stored by reference, not copied, so later writes to the caller's array show
     * through this event.
     */
    public static class AddCartAnimation {
        public boolean add_success;
        public int[] end_location;
        public int hash_code;
        public AddCartAnimation(boolean add_success, int[] end_location, int hash_code){
            this.add_success = add_success;
            this.end_location = end_location;
            this.hash_code = hash_code;
        }
    }

    public static class AddGoodsForBlockList {
        public int goods_id;
        public int hash_code;
        public AddGoodsForBlockList(int goods_id, int hash_code){
            this.goods_id = goods_id;
            this.hash_code = hash_code;
        }

        /**
         * Matches exactly: unlike Base.need_handle, a hash_code of 0 matches only a caller passing
         * 0, not every receiver.
         */
        public boolean needHandle(int hash_code){
            return this.hash_code == hash_code;
        }
    }

    public static class AddGood{
        public int goods_id;
        public int num;
        public int hash_code;

        public AddGood(int goods_id, int num, int hash_code){
            this.goods_id = goods_id;
            this.num = num;
            this.hash_code = hash_code;
        }
    }

    public static class GetCode{
        public String mobile;
        public GetCode(String mobile){
            this.mobile = mobile;
        }
    }

    public static class Kins{
        public int num;
        public Kins(int num){
            this.num = num;
        }
    }

    public static class Follower{
        public int num;
        public Follower(int num){
            this.num = num;
        }
    }

    public static class Subscriber{
        public int num;
        public Subscriber(int num){
            this.num = num;
        }
    }



    public static class AddressListUpdate{

    }

    public static class Logout{

    }

    public static class Logined{

    }

    public static class UnLogin{
        public String message;
        public UnLogin(String message){
            this.message = message;
        }
    }

    /**
     * The no-argument constructor sets the destination to 0, meaning broadcast.
     */
    public static class Base{
        private int mDestHash;
        public Base(){
            this.mDestHash = 0;
        }

        public Base(int destHash){
            this.mDestHash = destHash;
        }

        /**
         * Returns true for any from when the destination is 0, and otherwise only if
         * from.hashCode() equals the destination. Because of the short-circuit, from may be null
         * for a broadcast, but a targeted message with a null from throws NullPointerException.
         * Example: with destination 42, a from.hashCode() of 42 gives true and 43 gives false.
         */
        public boolean need_handle(Object from){
            return this.mDestHash == 0 || from.hashCode() == this.mDestHash;
        }
    }

    public static class InnerMessage extends Base{
        /**
         * Type codes are compared as plain ints and need only be distinct; the gaps in the
         * numbering carry no meaning in this code.
         */
        public static final int StopTimer = 1;
        public static final int UnRegister = 12;
        public static final int Registered = 15;
        public static final int WxOpened = 14;
        public static final int UpdateRefundList = 17;

        public static final int CartItemAdd = 18;
        public static final int CartItemReduce = 19;
        public static final int CartItemSelclick = 20;
        public static final int CartItemClick = 21;

        public static final int UpdateCartNum = 23;

        public static final int UpdateLimitStart = 24;
        public static final int UpdateLimitAll = 25;

        private int mType;


        /**
         * The type is not checked against the constants, and the destination stays 0, so the
         * message reaches every receiver.
         */
        public InnerMessage(int type){
            this.mType = type;
        }

        public InnerMessage(int type, int destHash){
            super(destHash);
            this.mType = type;
        }

        public int event_type(){
            return this.mType;
        }
    }

    /**
     * Has only the targeted constructor, but passing a destHash of 0 still makes it a broadcast
     * through Base.need_handle.
     */
    public static class CartInnerMessage extends InnerMessage{
        private int mCartId;
        public CartInnerMessage(int type, int cartId, int destHash){
            super(type, destHash);
            this.mCartId = cartId;
        }

        public int getCartId(){
            return this.mCartId;
        }
    }


}
