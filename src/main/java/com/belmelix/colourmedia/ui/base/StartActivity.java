/*
 * Startup screen that reads the first-launch flag, initialises the map helper and starts location.
 * It then opens MainActivity and finishes itself, so back does not return here.
 */
package com.belmelix.colourmedia.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.ui.bus.amap.MapHelper;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.Logger;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFirst =  SharedPrefsHelper.getInstance().isFirstIn();
        initStartupServices();
        Logger.error(""+isFirst);
        if(isFirst){
            startActivity(new Intent(this, MainActivity.class));
        }else{
            startActivity(new Intent(this,MainActivity.class));
        }
        finish();
    }

    /**
     * Runs before MainActivity is launched, so location is already requested by the time
     * MainActivity's onCreate fetches the LocationService instance.
     */
    private void initStartupServices() {
        MapHelper.initMap(this);
        LocationService.getInstance().startLocation();

    }
}
