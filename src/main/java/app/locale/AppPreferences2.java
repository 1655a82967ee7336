/*
 * Keeps the launch count and the auto sign-in flag in SharedPreferences on one eagerly created
 * instance; attach loads them and detach writes them back.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences2
{
	private static AppPreferences2 INSTANCE = new AppPreferences2();

	private final String prefsName = "TicTacToeClassicAndroid";

    public int appOpenCount;
	public boolean autoSignIn;


	private AppPreferences2()
	{
	}


	public static AppPreferences2 getInstance()
	{
		return INSTANCE;
	}


	/**
	 * Counts the current launch. A stored 4 becomes 5 in memory, and it is kept only when detach
	 * runs.
	 */
	public void attach(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
		appOpenCount = prefs.getInt("appOpenCount", 0);
		// Auto sign-in defaults to true when nothing has been stored.
		autoSignIn = prefs.getBoolean("isSignInAuto", true);

		appOpenCount++;
	}


	public void detach(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
		SharedPreferences.Editor edit = prefs.edit();

        edit.putInt("appOpenCount", appOpenCount);
		edit.putBoolean("isSignInAuto", autoSignIn);

		// commit writes synchronously, so detach returns only after the values are stored.
		edit.commit();
	}

}// end of class
