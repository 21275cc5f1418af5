/*
 * Binds the main screen layout, whose top view is a DrawerLayout, to twenty-one final fields. Two
 * of them, root and drawerLayout, hold the same DrawerLayout. One, includeHead, is a
 * NavHeaderBinding built from the included header view. inflate inflates the layout, optionally
 * attaches it, then looks up each required child by id in one fixed order, and the first null
 * lookup aborts with a NullPointerException naming that id. When every view is found, they are
 * passed positionally to the constructor, which copies them into the fields, so the binding does
 * not change once built. Several field names differ from their layout ids, for example
 * countryImage for country_img and pingIcon for iv_ping.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrarix.vs.bestfaster.R;

public final class MainBinding implements ViewBinding {
    @NonNull
    public final FloatingActionButton fab;

    @Override
    @NonNull
    public View getRoot() {
        // Returns the DrawerLayout, the same object also exposed as drawerLayout.
        return this.root;
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and never attaches, so the caller places getRoot into its window or
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Here root is the ViewGroup parameter, not the field of the same name. The layout is
        // inflated with attachToRoot false even when a parent is given. The parent only supplies
        // layout parameters, and attaching is done by the addView below, which throws if
        // attachToRoot is true and root is null.
        View view = inflater.inflate(R.layout.activity_main, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        // i is set to each id just before its lookup, so the exception at the end reports the
        // first view that came back null, and nothing after it is looked up.
        int i = R.id.ad_container;
        FrameLayout adContainer = (FrameLayout) view.findViewById(R.id.ad_container);
        if (adContainer != null) {
            i = R.id.country_img;
            ImageFilterView countryImg = (ImageFilterView) view.findViewById(R.id.country_img);
            if (countryImg != null) {
                // The cast of the whole view to DrawerLayout sits between lookups. If the layout's
                // top element is another type, a ClassCastException is thrown after adContainer
                // and countryImg are found and before any later check.
                DrawerLayout drawerLayout = (DrawerLayout) view;
                i = R.id.fab;
                FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
                if (fab != null) {
                    i = R.id.fabProgressCircle;
                    FABProgressCircle fABProgressCircle = (FABProgressCircle) view.findViewById(R.id.fabProgressCircle);
                    if (fABProgressCircle != null) {
                        i = R.id.include_head;
                        // The included header is fetched as a plain View and wrapped by
                        // NavHeaderBinding.bind. The resulting binding, not the View, is what
                        // reaches the constructor.
                        View headerView = view.findViewById(R.id.include_head);
                        if (headerView != null) {
                            NavHeaderBinding binding = NavHeaderBinding.bind(headerView);

                            i = R.id.iv_ping;
                            ImageFilterView ivPing = (ImageFilterView) view.findViewById(R.id.iv_ping);
                            if (ivPing != null) {
                                i = R.id.layout_test;
                                LinearLayout layoutTest = (LinearLayout) view.findViewById(R.id.layout_test);
                                if (layoutTest != null) {
                                    i = R.id.lottie_bg;
                                    LottieAnimationView lottieBg = (LottieAnimationView) view.findViewById(R.id.lottie_bg);
                                    if (lottieBg != null) {
                                        i = R.id.main_content;
                                        CoordinatorLayout mainContent = (CoordinatorLayout) view.findViewById(R.id.main_content);
                                        if (mainContent != null) {
                                            i = R.id.menu_btn;
                                            ImageFilterView menuBtn = (ImageFilterView) view.findViewById(R.id.menu_btn);
                                            if (menuBtn != null) {
                                                i = R.id.recycler_view;
                                                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                                                if (recyclerView != null) {
                                                    i = R.id.toolbar;
                                                    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
                                                    if (toolbar != null) {
                                                        i = R.id.tv_test_state;
                                                        TextView tvTestState = (TextView) view.findViewById(R.id.tv_test_state);
                                                        if (tvTestState != null) {
                                                            i = R.id.vpn_btn;
                                                            ImageFilterView vpnBtn = (ImageFilterView) view.findViewById(R.id.vpn_btn);
                                                            if (vpnBtn != null) {
                                                                i = R.id.vpn_btn_connecting;
                                                                LottieAnimationView vpnBtnConnecting = (LottieAnimationView) view.findViewById(R.id.vpn_btn_connecting);
                                                                if (vpnBtnConnecting != null) {
                                                                    i = R.id.vpn_btn_txt;
                                                                    TextView vpnBtnTxt = (TextView) view.findViewById(R.id.vpn_btn_txt);
                                                                    if (vpnBtnTxt != null) {
                                                                        i = R.id.vpn_name;
                                                                        TextView vpnName = (TextView) view.findViewById(R.id.vpn_name);
                                                                        if (vpnName != null) {
                                                                            i = R.id.vpn_test_ms;
                                                                            TextView vpnTestMs = (TextView) view.findViewById(R.id.vpn_test_ms);
                                                                            if (vpnTestMs != null) {
                                                                                i = R.id.vps_bg;
                                                                                ImageFilterView vpsBg = (ImageFilterView) view.findViewById(R.id.vps_bg);
                                                                                if (vpsBg != null) {
                                                                                    // drawerLayout is passed twice, first as root and
                                                                                    // again as drawerLayout, so both fields point to one
                                                                                    // object. The other arguments must follow the
                                                                                    // constructor's positional order exactly.
                                                                                    return new MainBinding(drawerLayout, adContainer, countryImg, drawerLayout, fab, fABProgressCircle, binding, ivPing, layoutTest, lottieBg, mainContent, menuBtn, recyclerView, toolbar, tvTestState, vpnBtn, vpnBtnConnecting, vpnBtnTxt, vpnName, vpnTestMs, vpsBg);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only on a null lookup. When attachToRoot was true, the view was already added to
        // the parent above and stays there when this throws.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Takes twenty-one arguments in a fixed order. Several share a type (five ImageFilterView,
     * four TextView, two LottieAnimationView, two DrawerLayout), so a swapped pair still compiles
     * but silently binds the wrong view. Parameter names also differ from the fields they fill,
     * such as vpnBt for vpnButton and ivPing for pingIcon.
     */
    public MainBinding(@NonNull DrawerLayout root, @NonNull FrameLayout adContainer, @NonNull ImageFilterView countryImg, @NonNull DrawerLayout drawerLayout, @NonNull FloatingActionButton fab, @NonNull FABProgressCircle fabProgressCircle, @NonNull NavHeaderBinding navHeaderBinding, @NonNull ImageFilterView ivPing, @NonNull LinearLayout layoutTest, @NonNull LottieAnimationView lottieBg, @NonNull CoordinatorLayout mainContent, @NonNull ImageFilterView menuBtn, @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar, @NonNull TextView tvTestState, @NonNull ImageFilterView vpnBt, @NonNull LottieAnimationView vpnBtConnecting, @NonNull TextView vpnBtTxt, @NonNull TextView vpnName, @NonNull TextView vpnTestMs, @NonNull ImageFilterView vpsBg) {
        this.root = root;
        this.adContainer = adContainer;
        this.countryImage = countryImg;
        this.drawerLayout = drawerLayout;
        this.fab = fab;
        this.fabProgressCircle = fabProgressCircle;
        this.includeHead = navHeaderBinding;
        this.pingIcon = ivPing;
        this.layoutTest = layoutTest;
        this.lottieBg = lottieBg;
        this.mainContent = mainContent;
        this.menuButton = menuBtn;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.tvTestState = tvTestState;
        this.vpnButton = vpnBt;
        this.vpnButtonConnecting = vpnBtConnecting;
        this.vpnButtonText = vpnBtTxt;
        this.vpnName = vpnName;
        this.vpnTestMs = vpnTestMs;
        this.vpsBg = vpsBg;
    }
    /**
     * The same instance as drawerLayout. getRoot returns it.
     */
    @NonNull
    public final DrawerLayout root;
    /**
     * The first lookup in inflate, so its absence is reported before any other.
     */
    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final ImageFilterView countryImage;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final FABProgressCircle fabProgressCircle;
    /**
     * Holds the header's binding rather than the raw View found under include_head.
     */
    @NonNull
    public final NavHeaderBinding includeHead;
    /**
     * Bound from the id iv_ping.
     */
    @NonNull
    public final ImageFilterView pingIcon;
    @NonNull
    public final LinearLayout layoutTest;
    @NonNull
    public final LottieAnimationView lottieBg;
    @NonNull
    public final CoordinatorLayout mainContent;
    /**
     * Bound from the id menu_btn.
     */
    @NonNull
    public final ImageFilterView menuButton;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvTestState;
    /**
     * Bound from vpn_btn. vpnButtonConnecting and vpnButtonText come from vpn_btn_connecting and
     * vpn_btn_txt.
     */
    @NonNull
    public final ImageFilterView vpnButton;
    @NonNull
    public final LottieAnimationView vpnButtonConnecting;
    @NonNull
    public final TextView vpnButtonText;
    @NonNull
    public final TextView vpnName;
    @NonNull
    public final TextView vpnTestMs;
    /**
     * Bound from vps_bg, the last lookup in inflate. A layout missing only this view still runs
     * every other check before failing.
     */
    @NonNull
    public final ImageFilterView vpsBg;
}
