/*
 * Pairs a callback with routing data: left, right, type and progress strings, a back flag and an
 * int stack length.
 */
package com.tencent.core.bean.jsbean;

public class JsRouterBean {
     public Data data;
     public String callback;


     /**
      * An inner, non-static class, so each Data instance is tied to an enclosing JsRouterBean.
      */
     public class Data {

          public String left;

          public String right;
          public String type;

          public String progress;

          public boolean back;
          public int stackLength;

          /**
           * String fields print quoted, so a null left appears as left='null', the same as the
           * literal text null.
           */
          @Override
          public String toString() {
               return "Data{" +
                       "left='" + left + '\'' +
                       ", right='" + right + '\'' +
                       ", type='" + type + '\'' +
                       ", progress='" + progress + '\'' +
                       ", back=" + back +
                       ", stackLength=" + stackLength +
                       '}';
          }
     }
}
