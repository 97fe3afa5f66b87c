package vv.sci2home.user.sci2homedelivery;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

//executing post request to fetch data

public class VVInternetQueryPost extends AsyncTask<String, Void, String>{
    Context applicationContext,activityContext; //context of the main activity and the app
    VVInternetQueryPostTools postTools=new VVInternetQueryPostTools(); // the tools or the actual URL handler
    VVInternetQueryPostInterface resultInterface;                // implementing the result interface
    HashMap<String, String> data;                             // a hashmap for POST data
    
    //constructor for VVInternetQueryPost(Activity,Application)
    public VVInternetQueryPost(Context c1,Context c2){
    	activityContext=c1;
    	applicationContext=c2;
    	resultInterface=(VVInternetQueryPostInterface)c1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) { 
        super.onPostExecute(s);
       resultInterface.onTaskComplete(s); //execute the result interface
        
    }
    @Override
    protected String doInBackground(String... name) {
        String result = postTools.sendPostRequest(name[0],data); //performing HTTP tasks
        return result;
    }
    public void setData(HashMap<String,String> d){  
    	data=d;
    }
}
