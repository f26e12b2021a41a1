/*
 * Seeds the category table through DBHandler when it holds no saved categories. It then starts
 * MainActivity with this launch's extras and data and finishes itself, so back never returns here.
 */
package live.newscom.splashscreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import live.newscom.helper.DBHandler;
import live.newscom.mainActivity.MainActivity;

/**
 * The launcher: seeds the category table on first run, then hands its intent on to MainActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBHandler dbHandler = new DBHandler(this);
        if (dbHandler.getSavedCategoryCount() == 0)
            dbHandler.addCategories();

        Intent intent = new Intent(this, MainActivity.class);
        // Extras are copied only when present, but the data URI is always copied, so a shared
        // link's URI reaches MainActivity.
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
