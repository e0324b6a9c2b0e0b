// Host part (Robolectric): lets the real TabHost code run instead of Robolectric's fake, which never
// starts a tab's Intent.
package stubhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
}
