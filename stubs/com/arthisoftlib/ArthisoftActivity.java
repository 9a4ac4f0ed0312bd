// Stand-in for the maker's own activity base (com.arthisoftlib), which no registry serves: an
// AppCompatActivity that hands permission results on to PermissionUtils.
package com.arthisoftlib;

import android.support.v7.app.AppCompatActivity;

import com.aispermission.PermissionUtils;

public class ArthisoftActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }
}
