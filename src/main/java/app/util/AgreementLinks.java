/*
 * Turns a resource string into a TextView with three tappable regions. Characters 7 to 13 and 14
 * to 19 are underlined blue links that record "1" or "2" in the static agreementType and then show
 * a KtAgreementDialog. Characters 0 to 7 are grey, not underlined, and tick the given CheckBox.
 * The class also has small helpers for capitalizing a word and reading the app's version name.
 */
package app.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mellarel.sdk.external.dialog.KtAgreementDialog;

import sdk.http.core.request.util.SdkUtils;

public class AgreementLinks {

	/**
	 * Set just before each agreement dialog is shown, so it holds the link tapped last; being
	 * static, it is shared by every caller.
	 */
	public static String agreementType;

	/**
	 * Throws on a null or empty string, since charAt(0) needs a first character; "abc" becomes
	 * "Abc", and "Abc" is returned unchanged.
	 */
	public static String capitalize(final String str) {
		if (Character.isUpperCase(str.charAt(0)))
			return str;
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * Returns an empty string when the package lookup fails, so callers get no exception from
	 * here.
	 */
	public static String getAppVersion(final Context context) {
		try {
			final PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The looked-up string must be at least 19 characters long, or setSpan throws for the fixed
	 * ranges. Span ends are exclusive, so 7 to 13 covers six characters.
	 */
	public static void setAgreementText(final Activity activity, final String text, final TextView textView, final CheckBox checkBox) {
		SpannableStringBuilder spanStr = new SpannableStringBuilder();
		spanStr.append(SdkUtils.getStringResource(text));
		// A transparent highlight hides the colored flash painted on a tapped link; each onClick
		// sets it again.
		textView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
		spanStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				agreementType = "1";
				final KtAgreementDialog dialog = new KtAgreementDialog();
				dialog.show(activity.getFragmentManager(), "agreementDialog");
				textView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
			}

			@Override
			public void updateDrawState(TextPaint paint) {
				paint.setUnderlineText(true);
			}
		}, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0183b5"));
		spanStr.setSpan(foregroundColorSpan, 7, 13,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod routes taps to the ClickableSpan objects; without it the links draw
		// but never fire.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spanStr);

		spanStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				final DialogFragment dialog = new KtAgreementDialog();
				agreementType = "2";
				dialog.show(activity.getFragmentManager(), "agreementDialog");
				textView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
			}

			@Override
			public void updateDrawState(TextPaint paint) {
				paint.setUnderlineText(true);
			}
		}, 14, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#0183b5"));
		spanStr.setSpan(foregroundColorSpan2, 14, 19,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spanStr);

		spanStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				checkBox.setChecked(true);
				textView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
			}

			@Override
			public void updateDrawState(TextPaint paint) {
				paint.setUnderlineText(false);
			}
		}, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#AAAAAA"));
		spanStr.setSpan(foregroundColorSpan3, 0, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spanStr);
	}
}
