/*
 * Stand-in for FancyButton, a styled button library that no registry serves: a plain button.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

	public FancyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
