/*
 * Offers three ways to share the user's ranking. The launching intent supplies a picture path, a
 * rank position and an earnings percent as strings. The two WX rows hand a title and text to
 * WXEntryActivity, set for the friends circle or for a single friend. The Sina row sends the
 * picture path and a text with a link to WBShareActivity. Any row tap, or a touch that no view
 * handles, closes this screen.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.privavia.cggs.activity.wxapi.WXEntryActivity;

public class DialogShareActivity extends BaseActivity implements
         View.OnClickListener {

     /**
      * Intent extra keys. The values are read with getStringExtra, so callers must put Strings.
      */
     public static final String SHAREPICPATH = "sharePicPath";
     public static final String POSITION = "position";
     public static final String EARNINGPERCENT = "earningPercent";

      private View shareWxFriendCircleLayout;
      private View shareWxFriendLayout;
      private View shareSinaLayout;

      private String sharePicPath;
      private String position;
      private String earningPercent;

      @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_dialog_share);

         shareWxFriendCircleLayout = findViewById(R.id.shareWxFriendCircleLayout);
         shareWxFriendLayout = findViewById(R.id.shareWxFriendLayout);
         shareSinaLayout = findViewById(R.id.shareSinaLayout);

         shareWxFriendCircleLayout.setOnClickListener(this);
         shareWxFriendLayout.setOnClickListener(this);
         shareSinaLayout.setOnClickListener(this);

         sharePicPath = getIntent().getStringExtra(SHAREPICPATH);
         position = getIntent().getStringExtra(POSITION);
         earningPercent = getIntent().getStringExtra(EARNINGPERCENT);
     }

     /**
      * Builds a short title and a longer message from position and earningPercent. For example,
      * position "3" and earningPercent "12%" yield text containing 第3 and 收益率12%. An absent extra
      * is concatenated as "null".
      */
     public void shareToWX(boolean isFriendsCircle) {
         String title = "我在草根股神排行榜上排名第" + position + "，收益率"
                 + earningPercent + "。我是股神... ";
         String content = "愿得一涨停，白首不相离。我在草根股神排行榜上排名第"
                 + position + "，收益率" + earningPercent + "。我是股神，"
                 + "我为自己带盐，谁能理解高处不胜寒的寂寞？";

         Intent intent = new Intent(DialogShareActivity.this,
                  WXEntryActivity.class);
         intent.putExtra("isFriendsCircle", isFriendsCircle);
         intent.putExtra("isShare", true);
         intent.putExtra("title", title);
         intent.putExtra("content", content);
         startActivity(intent);
     }

      @Override
     public void onClick(View v) {
         switch (v.getId()) {
         case R.id.shareWxFriendCircleLayout:
             shareToWX(true);
             break;
         case R.id.shareWxFriendLayout:
             shareToWX(false);
             break;
         case R.id.shareSinaLayout:
             // The Sina text repeats the WX message with a link appended, and it travels with
             // sharePicPath so the share carries the picture.
             String shareContent = "愿得一涨停，白首不相离。我在草根股神排行榜上排名第"
                     + position
                     + "，收益率"
                     + earningPercent
                     + "。我是股神，"
                     + "我为自己带盐，谁能理解高处不胜寒的寂寞？ http://www.stockgame.example/";
             Intent shareIntent = new Intent(DialogShareActivity.this,
                      WBShareActivity.class);
             shareIntent.putExtra("sharePicPath", sharePicPath);
             shareIntent.putExtra("shareText", shareContent);
             startActivity(shareIntent);
             break;
         }
         // Runs after every case, so this screen closes once the share screen has been started.
         finish();
     }

      @Override
     public boolean onTouchEvent(MotionEvent event) {
             // Activity.onTouchEvent only sees touches that no view consumed, such as taps on the
             // empty area around the rows. The first such event, the press itself, dismisses the
             // screen.
             finish();
             return true;
     }

      @Override
     public void submitData(boolean flag) {

     }

      @Override
     void onLoad() {

     }

      @Override
     void resultData(String data) {
     }

 }
