/*
 * Shows a popup whose title and message come from the launching intent, with one button handled by
 * the shared GenericPopupClickListener. When the message contains a bracketed segment and a "link"
 * extra is present, the bracketed words become a clickable span that opens the expanded link, and
 * the brackets are dropped from the shown text. onCreate runs the PopupBaseActivity setup and then
 * populateViews, and the two resource getters supply the layout and icon ids through
 * PopupBaseActivity overrides.
 */
package net.jalnero.junos.pulse.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class IAMPopupActivity extends PopupBaseActivity {
	private View.OnClickListener buttonListener = new GenericPopupClickListener(this);
	private static final int buttonTagValue = 1;

	private void populateViews() {
		Button button = (Button) findViewById(R.id.button1);
		button.setTag(buttonTagValue);
		button.setOnClickListener(buttonListener);

		setTitle(getIntent().getStringExtra("title"));

		final String msg = getIntent().getStringExtra("message");
		if (msg != null) {
			TextView textView = (TextView) findViewById(R.id.message);

			// The groups are greedy and DOTALL lets messages span lines: for "Tap [here] now",
			// group 1 is "Tap ", group 2 is "here" and group 3 is " now". With two bracket pairs,
			// the last pair becomes the link.
			String regexText = "(.*)\\[(.*)\\](.*)";
			Pattern pattern = Pattern.compile(regexText, Pattern.DOTALL);
			Matcher matcher = pattern.matcher(msg);

			// link of the format "some link {} some more link {}"
			String link = getIntent().getStringExtra("link");
			if (matcher.find() && !TextUtils.isEmpty(link)) {
				String messageStartText = matcher.group(1);
				String messageLinkText = matcher.group(2);
				String messageEndText = matcher.group(3);

				// substitute values of known variables in the link
				link = IAMDetailActivity.expandTemplateUrl(getApplicationContext(), link);

				SpannableStringBuilder ssb = new SpannableStringBuilder();

				// Appending the three groups drops the brackets, so the span runs from the length
				// of group 1 to that length plus group 2, which is 4 to 8 in the example.
				ssb.append(messageStartText);
				ssb.append(messageLinkText);
				ssb.append(messageEndText);

				// Clickable link to browse to the action URL
				ssb.setSpan(new UrlClickSpan(this, link),
						messageStartText.length(), messageStartText.length()
								+ messageLinkText.length(),
						SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

				textView.setText(ssb);
				// for link to work
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setLinksClickable(true);
				textView.setLinkTextColor(Color.BLUE);
			} else {
				textView.setText(msg);
			}
			// The time is saved whenever a message was shown, whether or not a link was built.
			PreferenceStore.setLastIamShownDate(System.currentTimeMillis());
		}
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.popup_activity_view;
	}

	@Override
	protected final int getIconResId() {
		return R.drawable.ic_dialog_info;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		populateViews();
	}
}
