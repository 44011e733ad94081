/*
 * Pairs a callback with a tab index, text, and selected and normal icon paths, all strings.
 */
package com.tencent.core.bean.jsbean;

public class JsSetTabBarItemBean {

   public DataBean data;

   public String callback;
   public static class DataBean {
      public String index;
      public String text;
      public String selectedIconPath;
      public String iconPath;

   }
}
