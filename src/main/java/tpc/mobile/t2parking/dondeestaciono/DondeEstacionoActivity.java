/*
 * Works as the launch screen. It schedules a daily alarm that clears old tickets, waits three
 * seconds, and then runs a fixed chain of steps. First it checks the app version with the server,
 * then it fetches the price, then it checks permissions, and last it opens AuthActivity or
 * HomeActivity. An optional update can be postponed with "later", which continues the chain; a
 * mandatory update stops it. Each server call finishes the activity on failure. Permission
 * requests return through onRequestPermissionsResult before the routing step.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.Calendar;
import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetAppVersionAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetAppVersionResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPriceResult;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/**
 * Demuestra la aplicación de manera gráfica y redirige
 * a HomeActivity o AuthActivity depende del cliente s esta registrado
 *
 */
public class DondeEstacionoActivity extends ActionBarActivity
{

    /**
     * Created on the main thread when the field is set up, so it posts to that thread. It holds
     * the delayed version check so that onPostCreate and onDestroy can cancel it.
     */
    private final Handler mHandlerInit          = new Handler();
    private Runnable mRunnableInit              = new Runnable()
    {
        @Override
        public void run()
        {
            doCheckAppVerison();
        }
    };


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dondeestaciono);

        configureClearTicketAlarm();
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

        /**
         * Delay 3seg antes de comprobar la version
         */
		mHandlerInit.removeCallbacks(mRunnableInit);
		// Removing the callback first keeps a repeated onPostCreate from queuing a second check.
		// onDestroy removes it too, so no check runs after the activity is gone.
		mHandlerInit.postDelayed(mRunnableInit, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mHandlerInit.removeCallbacks(mRunnableInit);
	}

    //region Alarma de borrado
    private void configureClearTicketAlarm()
    {
        // target becomes the next midnight: add one day, then set the hour, minute and second to
        // zero. Example: at 22:30 this gives 00:00:00 of the next day, about 1.5 hours away.
        Calendar target     = Calendar.getInstance();
        target.add(Calendar.DAY_OF_YEAR, 1);
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);

        // Intent
        Intent intent 		= new Intent(this, ClearTicketsReceiver.class);
        intent.setAction("tpc.mobile.t2parking.dondeestaciono.CLEAR_OLDS_TICKETS");
        // The fixed action and request code 0 always give the same PendingIntent. Setting an alarm
        // with it replaces the earlier alarm, so each launch reschedules rather than adds another
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Alarm
        AlarmManager alarm 	= (AlarmManager) getSystemService(ALARM_SERVICE);
        // This is the delay until midnight, added to elapsedRealtime because
        // ELAPSED_REALTIME_WAKEUP measures time since boot, not wall-clock time.
        long tiggerAtMillis = (target.getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarm.setExact (AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + tiggerAtMillis, pendingIntent);
            // After the first trigger at midnight, the alarm repeats every day.
            // On API 19 and later the system may shift when these repeats are delivered.
            alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + tiggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // Before API 19, setRepeating delivers each daily repeat at its exact time.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + tiggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        Log.v("AlarmsActivity", "Register Alarm for clear old tickets " + Consts.SDF_TICKETS_COMPLETE.format(target.getTime()));
    }
    //endregion

    //region Navigation
    private void goToAuthOrHome()
    {
        // The user goes to Home only when the auth state is VALIDATED and at least one plate is
        // stored. Every other case goes to Auth.
        AuthActivity.AuthState state    = SessionStore.getAuthState(this);

        if (state == AuthActivity.AuthState.VALIDATED)
        {
            List<Matricula> matriculas = Matricula.listAll(Matricula.class);
            if  (matriculas == null || matriculas.isEmpty()) {
                goToAuth();
            } else {
                goToHome();
            }

        } else {
            goToAuth();
        }
    }

    private void goToAuth()
    {
        Intent intent = new Intent(this, AuthActivity.class);
        // Finishing after the start removes this screen from the back stack, so Back from the next
        // screen does not return here.
        startActivity(intent);
        finish();
    }

    private void goToHome()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    //endregion

    //region Services Price && Apk Version

    public void doGetPrice() {
        // On success, the price is stored before init continues the chain toward permissions. On
        // failure, the activity finishes.
        ApiService.getPrice(new AsyncCallback<GetPriceResult>(this)
        {
            @Override
            protected void onSuccess(GetPriceResult result) {
                SessionStore.setPrice(DondeEstacionoActivity.this, result.price);


                DondeEstacionoActivity.this.init();
            }

            @Override
            protected void onServiceOperationFailOK() {
                DondeEstacionoActivity.this.finish();
            }
        });

    }

    public void doCheckAppVerison()
    {
        // The version values sent are the build's own and are not read from the installed package.
        final String so             = "android";
        final String soVersionCode  = String.valueOf(Build.VERSION.SDK_INT);
        final String versionCode    = String.valueOf(BuildConfig.VERSION_CODE);
        final String versionName    = BuildConfig.VERSION_NAME;

        GetAppVersionAction.Builder builder = new GetAppVersionAction.Builder()
                .so(so)
                .soVersion(soVersionCode)
                .versionCode(versionCode)
                .versionName(versionName);

        // A null version means no update is needed, so the chain moves on to doGetPrice. Otherwise
        // a dialog is shown.
        ApiService.checkAppVersion(builder, new AsyncCallback<GetAppVersionResult>(this)
        {
            @Override
            protected void onSuccess(final GetAppVersionResult result) {
                if (result.version == null) {
                    DondeEstacionoActivity.this.doGetPrice();
                } else {

                    // A mandatory update dialog has only the update button and cannot be
                    // dismissed, so the chain can only end through goUpdateLink.
                    if (result.version.mandatory) {
                        new MaterialDialog.Builder(DondeEstacionoActivity.this)
                                .theme(Theme.LIGHT)
                                .contentColor(Color.BLACK)
                                .title(R.string.app_new_version)
                                .content(result.version.message)
                                .positiveText(R.string.btn_update)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                    {
                                        goUpdateLink(result.version.url);
                                    }
                                })
                                .cancelable(false)
                                .canceledOnTouchOutside(false)
                                .show();
                    }
                    else {
                        // An optional update dialog offers update or later. Choosing later resumes
                        // the chain with doGetPrice.
                        new MaterialDialog.Builder(DondeEstacionoActivity.this)
                                .theme(Theme.LIGHT)
                                .contentColor(Color.BLACK)
                                .title(R.string.app_new_version)
                                .content(result.version.message)
                                .positiveText(R.string.btn_update)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                    {
                                        goUpdateLink(result.version.url);
                                    }
                                })
                                .negativeText(R.string.btn_later)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        DondeEstacionoActivity.this.doGetPrice();
                                    }
                                })
                                .cancelable(false)
                                .canceledOnTouchOutside(false)
                                .show();
                    }

                }
            }

            @Override
            protected void onServiceOperationFailOK() {
                DondeEstacionoActivity.this.finish();
            }
        });

    }

    private  void goUpdateLink(String url)
    {
        final String appPackage     = BuildConfig.APPLICATION_ID;

        if (("http://play.google.com/store/apps/details?id=" + appPackage).equals(url))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
            startActivity(browserIntent);
        }

        finish();
    }
    //endregion

    //region check Permission
    private void init()
    {
        checkPermissions();
    }

    /**
     * The flavor decides which permissions to request. Only one of them is checked,
     * ACCESS_FINE_LOCATION or RECEIVE_SMS, to decide whether to request the whole set with code 1
     * or to route straight away.
     */
    public void checkPermissions()
    {
        if (AppUtils.isDondeEstacionoFlavor())
        {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_SMS,
                    Manifest.permission.WRITE_SMS,
                    Manifest.permission.RECEIVE_SMS
            };

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                goToAuthOrHome();
            }
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_SMS,
                    Manifest.permission.WRITE_SMS,
                    Manifest.permission.RECEIVE_SMS
            };


            if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                goToAuthOrHome();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode) {
            case 1:
            {
                // Only the first result is read. It belongs to the first requested permission,
                // which is ACCESS_FINE_LOCATION or WRITE_SMS depending on the flavor.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    goToAuthOrHome();
                } else {
                    // When permission is denied, the only way forward is this dialog, whose button
                    // finishes the activity.
                    new MaterialDialog.Builder(this)
                            .theme(Theme.LIGHT)
                            .contentColor(Color.BLACK)
                            .title(R.string.app_name)
                            .iconRes(R.mipmap.ic_launcher)
                            .content("Debes acceptar los permisos para hacer uso de la aplicacion")
                            .positiveText(R.string.btn_aceptar)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                {
                                    finish();
                                }
                            })
                            .show();
                }
                return;
            }
        }
    }
    //endregion
}
