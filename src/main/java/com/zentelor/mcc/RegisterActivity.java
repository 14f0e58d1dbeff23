/*
 * Registration screen that collects an email address and a company name and sends them, with the
 * device UUID, to a server. OnRegisterClick builds a query URL and runs an HTTP POST on a
 * background thread. On a 2xx reply it saves both values through MyApplication and closes the
 * screen. Any failure shows a toast instead. Both text fields hide the soft keyboard when Enter is
 * pressed.
 */
package com.zentelor.mcc;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.androidapp.R;

import greendroid.app.GDActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegisterActivity extends GDActivity {
	MyApplication application = null;
	TextView email = null;
	TextView companyName = null;
	/**
	 * Read once in onCreate; getUUID has already URL-encoded it, so it is appended as it stands.
	 */
	String uuid = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
        setActionBarContentView(R.layout.register_main);
        getGDActionBar().setTitle("Please register");
        
		/* APPLICATION ACCESS */
        application = (MyApplication) getApplication();
		uuid = application.getUUID();
		
		email  = (TextView) findViewById(R.id.register_email_text);
		companyName  = (TextView) findViewById(R.id.register_company_name_text);
		
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME action buttons send a null event, so only an actual Enter key event hides
				// the keyboard. Returning false lets normal editor handling go on.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    in.hideSoftInputFromWindow(email.getApplicationWindowToken(),
				         InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		companyName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    in.hideSoftInputFromWindow(companyName.getApplicationWindowToken(),
				         InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
    }
	public void OnRegisterClick(View view){
		// Both fields must be non-empty; if either is empty, the click does nothing and shows no
		// message.
		if(email.getText().length() > 0 && companyName.getText().length() > 0){
			String company_encoded = null;
			try {
				// Encoding keeps spaces and separators from breaking the query; "A & B" becomes
				// "A+%26+B".
				company_encoded = URLEncoder.encode(companyName.getText().toString(),"utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String email_encoded = null;
			try {
				email_encoded = URLEncoder.encode(email.getText().toString(),"utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// All values travel in the query string, and the POST has no body.
			final String url = "http://m.shipline.example/registerDevice/?company="+company_encoded+
					"&email="+email_encoded+
				    "&udid="+uuid+
			"&deviceType=android";
			// One runnable serves every failure path, so the user sees the same toast whatever
			// went wrong.
			final Runnable failed = new Runnable() {
				public void run() {
					Toast.makeText(RegisterActivity.this, "Could not register succesfully", Toast.LENGTH_SHORT).show();
				}
			};
			// The request runs on a background thread; its outcome is shown on the UI thread.
			new Thread(null, new Runnable() {
				public void run() {
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();  
						HttpPost httpPost = new HttpPost(url);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						// The body is read but ignored; only a 2xx status counts as success.
						EntityUtils.toString(httpEntity);	
						// Integer division groups status codes by class: 201/100 = 2 passes, while
						// 404/100 = 4 throws and ends in the failure toast.
						if (httpResponse.getStatusLine().getStatusCode() / 100 != 2)
							throw new IOException(httpResponse.getStatusLine().toString());
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(RegisterActivity.this, "Registered Succesfully", Toast.LENGTH_SHORT).show();
								// The fields are read again here, on the UI thread, and values are
								// saved only after a successful reply. finish then closes the
								// screen.
								application.setCompanyName(companyName.getText().toString());
								application.setEmail(email.getText().toString());
								finish();
							}
						});
					} catch (UnsupportedEncodingException e1) {
						// These catches must come before IOException, because
						// UnsupportedEncodingException and MalformedURLException are both
						// subclasses of it.
						runOnUiThread(failed);
					} catch(MalformedURLException e){
						runOnUiThread(failed);
					}
					catch (IOException e) {
						runOnUiThread(failed);
					}
				}
			}, "Background Task").start();
		}
	}
}
