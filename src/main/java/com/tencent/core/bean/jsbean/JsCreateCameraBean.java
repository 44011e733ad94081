package com.tencent.core.bean.jsbean;

public class JsCreateCameraBean {
    /**
     * data : {"x":0,"y":0,"width":300,"height":100,"devicePosition":"back","flash":"on","size":"medium"}
     * callback : 回调
     */

    public String callback;
    public DataBean data;

    /**
     * Not static: each DataBean needs an enclosing JsCreateCameraBean to be constructed.
     */
    public class DataBean {
        //X 坐标
        public int x = 0;
        //Y 坐标
        public int y = 0;
        //相机画面宽度
        public int width = 300;
        //相机画面高度
        public int height = 100;
        //默认值 back 摄像头朝向 back:后置,front:前置
        public String devicePosition = "back";
        //默认值 auto 闪光灯设置，值为 auto 、on 、off、torch，分别表示自动、闪光、无闪光灯和常亮
        public String flash = "auto";
        //默认值 small 取景框，值为 small 、medium、large
        public String size = "small";

    }

}
