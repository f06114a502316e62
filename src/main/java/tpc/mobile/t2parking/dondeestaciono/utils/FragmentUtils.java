/*
 * Reads and moves the support FragmentManager back stack of a FragmentActivity. peekTag and
 * peekPreviuosTag return the names of the top and second-from-top entries. peekFragment and
 * backToTag look fragments up by those names, so they rely on each back stack entry being named
 * with its fragment's tag. find looks a fragment up without touching the stack, and logStack
 * writes every entry name to the warning log.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class FragmentUtils {

	public static final String peekPreviuosTag(FragmentActivity fa) {
		final FragmentManager fm = _getFragmentManager(fa);
		String tagPrev = null;
		if (fm.getBackStackEntryCount() > 1) {
			// count - 2 is the entry just below the top: with 3 entries it reads index 1.
			tagPrev = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2)
					.getName();
			if (tagPrev != null) {
				return tagPrev;
			}
		}
		return null;
	}

	public static FragmentManager _getFragmentManager(FragmentActivity fa) {
		return fa.getSupportFragmentManager();
	}

	public static Fragment peekFragment(FragmentActivity fa) {
		final String t = peekTag(fa);
		if (t != null) {
			return _getFragmentManager(fa).findFragmentByTag(t);
		}
		return null;
	}

	public static final String peekTag(FragmentActivity fa) {
		final FragmentManager fm = _getFragmentManager(fa);
		String tag = null;
		if (fm.getBackStackEntryCount() > 0) {
			tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1)
					.getName();
			if (tag != null) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * @return el fragment con tag y modifica el backstack para que quede tope
	 */
	public static Fragment backToTag(FragmentActivity fa, String tag) {
		Fragment result = null;
		final FragmentManager fm = _getFragmentManager(fa);
		if ((result = fm.findFragmentByTag(tag)) != null) {
			// Flag 0 pops only the entries above the one named tag, leaving it on top; the pop is
			// queued rather than run immediately.
			fm.popBackStack(tag, 0);
			return result;
		}
		return null;
	}

	/**
	 * @return el fragment con tag SIN MODIFICAR EL BACKSTACK
	 */
	public static Fragment find(FragmentActivity fa, String tag) {
		Fragment result = null;
		final FragmentManager fm = _getFragmentManager(fa);
		if ((result = fm.findFragmentByTag(tag)) != null) {
			return result;
		}
		return null;
	}

	/**
	 * This is an instance method, so it needs a FragmentUtils object. It walks from the top index
	 * down to 0, then logs the count.
	 */
	public final void logStack(FragmentActivity fa) {
		FragmentManager fm = _getFragmentManager(fa);
		int bsc = fm.getBackStackEntryCount();
		if (bsc > 0) {
			for (int i = (bsc - 1); i >= 0; --i) {
				FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(i);
				
				String name = bse.getName();
				Logger.w(fa.getClass().getSimpleName(), "Stack index=" + i + " "
						+ name);
			}
			Logger.w(fa.getClass()
					.getSimpleName(), "Stack Counts = " + bsc);
		} else {
			Logger.w(fa.getClass().getSimpleName(), "Stack is empty");
		}
	}

}
