/*
 * Runs the phone verification flow as a sequence of fragments shown one at a time in vContainer.
 * onCreate reads the auth state saved in SessionStore and picks the step to start from. The
 * fragments move the flow on by calling the public goTo methods. Each step replaces the current
 * one and is pushed on the back stack under its own tag. Once the user is validated, the flow goes
 * to plate registration if no plate is stored, and to HomeActivity otherwise. The soft keyboard
 * listeners are attached in onCreate and detached in onDestroy.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alteria.utils.ToastUtils;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.fragments.AuthEnterCodeFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.AuthErrorFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.VerifingCodeFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.VerifyCodeSuccessfulFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.VerifyNewPlateFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.VerifyNumFragment;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.utils.SoftKeyboardManager;

public class AuthActivity extends BaseActivity {
	public static final String TAG = "AuthActivity";
	
	/**
	 * Each of these tags is used both as the fragment tag and as the back-stack entry name for one
	 * step.
	 */
	public static final String TAG_VERIFY_NUM_FRAGMENT = "VERIFY_NUM_FRAGMENT";
	public static final String TAG_VERIFING_FRAGMENT = "VERIFING_FRAGMENT";
	public static final String TAG_VERIFY_CODE_FRAGMENT = "VERIFY_CODE_FRAGMENT";
	public static final String TAG_VERIFY_NEW_PLATE = "VERIFY_NEW_PLATE";
	public static final String TAG_VERIFY_ERROR = "VERIFY_ERROR";
	public static final String TAG_VERIFY_CODE_SUCCESS = "VERIFY_CODE_SUCCESS";
	
    private ViewGroup vRootView;
	private FrameLayout vContainer;
	private Toolbar vToolbar;
	
	/**
	 * Attached in onCreate and detached in onDestroy, so the two calls must stay paired.
	 */
	private SoftKeyboardManager skm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		vRootView = (ViewGroup)findViewById(R.id.vRootView);
		vContainer = (FrameLayout)findViewById(R.id.vContainer);
		vToolbar = (Toolbar)findViewById(R.id.vAppBar);
		setSupportActionBar(vToolbar);
		vToolbar.setLogo(R.drawable.logo_actionbar_1);
		vToolbar.setTitle(null);
		vToolbar.setSubtitle(null);
		getSupportActionBar().setTitle(null);
		skm = new SoftKeyboardManager(this, vRootView, vToolbar);
		skm.attachKeyboardListeners();

		// After recreation the fragment manager restores the step on screen, so none is added.
		if (savedInstanceState != null) {
			return;
		}
		
		AuthState authState = SessionStore.getAuthState(this);
		// SIM_CHANGED, like any unlisted value, falls to default and adds no fragment.
		// BaseActivity.onResume then sends SIM_CHANGED to SimChangeActivity.
		switch(authState) {
			case INIT:
			case VALIDATE_ERROR:
				goToInit();
				break;
			case VALIDATING: {
				String validatingPhone = SessionStore.getValidatingPhone(this);
				goToVerifingCode(validatingPhone);
			} break;
			case CODE_RECEIVED: {
				goToVerifyCodeManually();
			} break;
			case VALIDATED: {
				List<Matricula> matriculas = Matricula.listAll(Matricula.class);
				// A null or empty plate list means no plate has been registered yet, so the user
				// is asked for one before reaching home.
				if(matriculas == null || matriculas.isEmpty()) {
					goToNewPlate();
				} else {
					goToHome();
				}
			} break;
			case REINIT:
				goToInit();
				break;
			default:
				break;
		}
	}
	
	private void onGCMRegisterSuccess(Context context, String msg) {
		ToastUtils.showToast(context, msg);
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity instead of popping the fragment back stack, so back leaves the
		// flow from any step.
		finish();
	}
	
	/**
	 * Uses add rather than replace because it only runs on a fresh onCreate, when the container
	 * holds no fragment yet.
	 */
	private void goToInit() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.vContainer, VerifyNumFragment.newInstance(), TAG_VERIFY_NUM_FRAGMENT);
		ft.addToBackStack(TAG_VERIFY_NUM_FRAGMENT);
		ft.commit();
	}
	
	/**
	 * Unlike goToInit, this replaces whatever step is showing, so it can return to number entry
	 * from a later step.
	 */
	public void goToEnterNum() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.vContainer, VerifyNumFragment.newInstance(), TAG_VERIFY_NUM_FRAGMENT);
		ft.addToBackStack(TAG_VERIFY_NUM_FRAGMENT);
		ft.commit();
	}
	
	public void goToHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Finishing here keeps the verification flow off the stack under HomeActivity.
		finish();
	}
	
	public void goToVerifingCode(String phone) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.vContainer, VerifingCodeFragment.newInstance(phone), TAG_VERIFING_FRAGMENT);
		ft.addToBackStack(TAG_VERIFING_FRAGMENT);
		ft.commit();
	}
	
	public void goToVerifyCodeManually() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.vContainer, AuthEnterCodeFragment.newInstance(), TAG_VERIFY_CODE_FRAGMENT);
		ft.addToBackStack(TAG_VERIFY_CODE_FRAGMENT);
		ft.commit();
	}
	
	public void goToVerifyCodeSuccessful() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.vContainer, VerifyCodeSuccessfulFragment.newInstance(), TAG_VERIFY_CODE_SUCCESS);
		ft.addToBackStack(TAG_VERIFY_CODE_SUCCESS);
		ft.commit();
	}
	
	public void goToNewPlate() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.vContainer, VerifyNewPlateFragment.newInstance(), TAG_VERIFY_NEW_PLATE);
		ft.addToBackStack(TAG_VERIFY_NEW_PLATE);
		ft.commit();
	}
	
	public void goToAuthError(String msg) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.vContainer, AuthErrorFragment.newInstance(msg), TAG_VERIFY_ERROR);
		ft.addToBackStack(TAG_VERIFY_ERROR);
		ft.commit();
	}
	
	/**
	 * onCreate switches on this state to choose the first step, and BaseActivity checks it for
	 * SIM_CHANGED on every resume.
	 */
	public enum AuthState {
		INIT,
		VALIDATING,
		CODE_RECEIVED,
		VALIDATED,
		VALIDATE_ERROR,
		SIM_CHANGED,
		REINIT
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		skm.detachKeyboardListeners();
	}
}
