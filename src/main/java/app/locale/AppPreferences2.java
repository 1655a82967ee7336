package app.locale;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences2
{
	private static AppPreferences2 INSTANCE = new AppPreferences2();

	private final String prefsName = "TicTacToeClassicAndroid";

    public int appOpenCount;
	public boolean signInAuto;


	private AppPreferences2()
	{
	}


	public static AppPreferences2 getInstance()
	{
		return INSTANCE;
	}


	/**
	 * Counts the current launch. A stored 4 becomes 5 in memory, and it is kept only when save
	 * runs.
	 */
	public void load(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
		appOpenCount = prefs.getInt("appOpenCount", 0);
		// Auto sign-in defaults to on when nothing is stored yet.
		signInAuto = prefs.getBoolean("isSignInAuto", true);

		appOpenCount++;
	}


	public void save(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
		SharedPreferences.Editor edit = prefs.edit();

        edit.putInt("appOpenCount", appOpenCount);
		edit.putBoolean("isSignInAuto", signInAuto);

		// commit writes synchronously before it returns.
		edit.commit();
	}

}// end of class
