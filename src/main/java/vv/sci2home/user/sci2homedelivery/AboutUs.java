/*
 * Shows an about screen under a toolbar with an Up arrow, and sends action-bar menu choices to
 * other screens. onCreateOptionsMenu inflates the shared menu, and onOptionsItemSelected checks
 * connectivity before starting the chosen screen.
 */
package vv.sci2home.user.sci2homedelivery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // This relies on setSupportActionBar above having installed the toolbar first; without it,
        // getSupportActionBar could return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        // The check runs before the switch. When offline, every item only shows the toast and is
        // reported as handled, including the Up arrow that would reach the default branch.
        if(!VVCheckInternetConnection.isConnectedToInternet(this)){
            Toast.makeText(getBaseContext(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
            return true;
        }
        Intent intent;
        // Each listed item starts its screen on top of this one without finishing it, so Back
        // returns here. Unlisted items go to the superclass, whose result is returned.
        switch(item.getItemId()){
            case R.id.action_home:
                intent = new Intent(getBaseContext(), Home.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_account:
                intent = new Intent(getBaseContext(), AccountActivity.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_all_orders:
                intent = new Intent(getBaseContext(), MyOrders.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_pricing:
                intent = new Intent(getBaseContext(), Pricing.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_about_us:
                intent = new Intent(getBaseContext(), AboutUs.class);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
