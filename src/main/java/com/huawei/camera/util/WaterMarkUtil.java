/*
 * Computes a watermark area for the camera preview from the capture size's aspect ratio.
 * consCameraSizeType classifies the ratio as 1:1, 4:3 or 16:9, and setWaterMarkLayout picks top
 * and bottom margins for that class, with different bottom padding on tablets. The area spans the
 * full screen width, with zero left and right margins.
 */
package com.huawei.camera.util;

public class WaterMarkUtil {

    // Returns { left, top, right, bottom, width, height } of the watermark layout.
    public static int[] setWaterMarkLayout(int mCameraSizeWidth,int mCameraSizeHeight,int ScreenPixelWidth,int ScreenPixelHeight) {
    int consSizeType = consCameraSizeType(mCameraSizeWidth ,mCameraSizeHeight);
      int marginleft=0;
      int margintop=0;
      int marginright=0;
      int marginbottom=0;
      int layoutwidth=0;
      int layoutheight=0;

       switch (consSizeType) {
           
         case 0: 
          marginleft = 0;
          
        if (AppUtil.isTabletProduct()) {
            // Example (phone, 1:1, if 160 dp is 480 pixels): width 1080 and height 2340 give a top
            // of 2340 - 1080 - 480 = 780, so the height left is 1080, a square as wide as the
            // screen.
            margintop = ScreenPixelHeight-ScreenPixelWidth - AppUtil.getPADDINGBOTTOM1B1ForPad();
        } else {
            margintop = ScreenPixelHeight-ScreenPixelWidth - AppUtil.dpToPixel(160);
        }
          marginright = 0;
        if (AppUtil.isTabletProduct()) {
            marginbottom = AppUtil.getPADDINGBOTTOM1B1ForPad();
        } else {
            marginbottom = AppUtil.dpToPixel(160);
        }
             
           break;
         case 1: 
            
          marginleft = 0;
          margintop=  ConstantValue.PREVIEW_MARGIN_TOP;
          marginright = 0;
        if (AppUtil.isTabletProduct()) {
            marginbottom = AppUtil.getPADDINGBOTTOM4B3ForPad();
        } else {
            // Top plus bottom equals 160 dp on phones, so the area is the screen height minus 160
            // dp.
            marginbottom = AppUtil.dpToPixel(160) - ConstantValue.PREVIEW_MARGIN_TOP;
          }
            
           break;
         case 2: 
           marginleft = 0;
           margintop = 0;
           marginright = 0;
         marginbottom = AppUtil.dpToPixel(160);
           break;
         default:
            marginleft = 0;
            margintop = 0;
            marginright = 0;
            marginbottom = AppUtil.dpToPixel(160);
              
    }
       
       layoutwidth = ScreenPixelWidth;
       layoutheight = ScreenPixelHeight - margintop -marginbottom;
        return new int[] { marginleft, margintop, marginright,marginbottom,layoutwidth,layoutheight };
    }
    
    // 0 = 1:1, 1 = 4:3 (also used for unknown ratios), 2 = 16:9
    public static int consCameraSizeType(int w, int h) {
        int w_real, h_real;
        float temppreviewsize;
        // The short side becomes w_real and the long side h_real, so the ratio is at least 1 in
        // either orientation.
        if (w < h) {
            w_real = w;
        } else {
            w_real = h;
        }
        if (h > w) {
            h_real = h;
        } else {
            h_real = w;
        }
        temppreviewsize = (float) h_real / w_real;
        // Ratios within 0.05 of a target match: 4000 x 3000 gives 1.333 (type 1), 1920 x 1080
        // gives 1.778 (type 2), and 3:2 at 1.5 matches none and falls back to 1.
        if (Math.abs(temppreviewsize - 1.0F) < 0.05F) {
            return 0;
        } else if (Math.abs(temppreviewsize - 4.0F / 3.0F) < 0.05F) {
            return 1;
        } else if (Math.abs(temppreviewsize - 16.0F / 9.0F) < 0.05F) {
            return 2;
        }
        return 1;
    }
}
