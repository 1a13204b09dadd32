/*
 * Shows a train ticket that another user is selling and lets the viewer contact the seller.
 * newInstance packs the ticket and the search row into the arguments, and onCreate reads back the
 * ticket. onViewCreated binds the views and fills in route, date, hour and price. It then starts a
 * remote lookup of the seller by the ticket's email, and the callback writes the seller's name.
 * The contact button runs a chain of checks: unregistered users get the register screen,
 * logged-out users a login dialog, and users with an incomplete profile a dialog that leads to the
 * profile screen. Everyone else gets a confirmation dialog whose yes answer opens a mail compose
 * screen addressed to the seller.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseDialogFragment;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnListenerDialogFragment;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.server.user.ConsultarUsuarioRemoteBBDD;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.user.LoginUserDialogFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.RegisterUserFragment;

import java.util.ArrayList;

public class TicketDetailFragment extends BaseFragment {

	private TextView mRoute, mDate, mHour, mPrice, mUserName, buttonContactUser;

	private RowModelBillete mRowSelected;

	/**
	 * Both rows go into the Bundle as Serializable values, so the framework can rebuild the
	 * fragment with them.
	 */
	public static TicketDetailFragment newInstance(int num, RowModelViaje rowMiBusqueda, RowModelBillete row) {
		TicketDetailFragment f = new TicketDetailFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putSerializable("row", row);
		args.putSerializable("rowMiBusqueda", rowMiBusqueda);
		f.setArguments(args);

		return f;
	}


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Depends on construction through newInstance; without arguments getArguments() returns
		// null and this line throws.
		mRowSelected = (RowModelBillete) getArguments().getSerializable("row");

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ticket_detail_fragment, container, false);
        return v;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are bound before configViews and before the lookup below, because both write into
		// these fields.
		gettingViews(view);
		configViews();
		// Each new view asks for the seller again, since its callback writes this view's mUserName.
		final ConsultarUsuarioRemoteBBDD curBBDD = new ConsultarUsuarioRemoteBBDD();
		curBBDD.consultarUsuario(getActivity(), mRowSelected.getEmail(), onConsultaUsuario);
	}

	private void gettingViews(View view) {
		mRoute = (TextView) view.findViewById(R.id.detail_search_route_ticket);
		mDate = (TextView) view.findViewById(R.id.detail_search_date_ticket);
		mHour = (TextView) view.findViewById(R.id.detail_search_hour_ticket);
		mPrice = (TextView) view.findViewById(R.id.detail_search_price_ticket);
		mUserName = (TextView) view.findViewById(R.id.detail_user_name_ticket);
		buttonContactUser = (TextView) view.findViewById(R.id.button_contact_user_ticket);
	}

	private void configViews() {
		// Route reads origin, a spaced hyphen, then destination.
		mRoute.setText(new StringBuilder().append(mRowSelected.getOut()).append(" - ").append(mRowSelected.getIn()).toString());
		mDate.setText(UtilsDate.formatToSpanishDate(mRowSelected.getOutDate()));
		mHour.setText(mRowSelected.getHour());
		// Appends a space and the euro sign to the raw price, so 25 shows as "25 €".
		mPrice.setText(new StringBuilder().append(mRowSelected.getPrice()).append(" \u20ac").toString());
		buttonContactUser.setOnClickListener(listenerContactUser);
	}
	
	private View.OnClickListener listenerContactUser = new View.OnClickListener() {
        public void onClick(View v) {
            // The checks go from registration to login to profile completeness; only a user who
            // passes all three reaches the contact confirmation.
            if (Utils.usuarioRegistrado(getActivity())) {
                if (Utils.usuarioLogueado(getActivity())) {
                    if (Utils.checkPerfilCompleto(getActivity())) {
                        // The answer goes to onListenerDialogFragment, where a yes starts the
                        // email to the seller.
                        BaseDialogFragment dialogFragment = BaseDialogFragment.newInstance(
                                "Compra Billete", "\u00bfQuiere contactar con este usuario?", 1,
                                onListenerDialogFragment);

                        FragmentManager fm = getActivity()
                                .getSupportFragmentManager();
                        final FragmentTransaction ft = fm
                                .beginTransaction();
                        ft.commitAllowingStateLoss();

                        dialogFragment.show(fm, "dialog_fragment");
                    } else {
                        // With an incomplete profile, the dialog reports to
                        // onListenerProfileFragment, which can open the profile screen.
                        BaseDialogFragment dialogFragment = BaseDialogFragment
                                .newInstance("Completa tu Perfil",
                                        "Para poder unirte al viaje, antes, debes completar tu perfil.",
                                        0, onListenerProfileFragment);

                        FragmentManager fm = getActivity()
                                .getSupportFragmentManager();
                        final FragmentTransaction ft = fm
                                .beginTransaction();
                        ft.commitAllowingStateLoss();

                        dialogFragment.show(fm, "dialog_fragment");
                    }
                } else {
                    // A registered user who is logged out gets the login dialog, shown under the
                    // tag "login".
                    final LoginUserDialogFragment newFragment = LoginUserDialogFragment
                            .newInstance("login", -1, null);

                    final FragmentManager fm = getActivity()
                            .getSupportFragmentManager();
                    final FragmentTransaction ft = fm
                            .beginTransaction();
                    ft.commitAllowingStateLoss();
                    newFragment.show(fm, "login");
                }
            } else {
                // An unregistered user gets the register screen in the main container, on the back
                // stack, and it is stored in BaseActivity.mCurrentFragment before the commit.
                final RegisterUserFragment newFragment = RegisterUserFragment
                        .newInstance("REGISTRO");
                final FragmentManager fm = getActivity()
                        .getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(null);
                BaseActivity.mCurrentFragment = newFragment;
                ft.replace(R.id.container_fragmentcontainer, newFragment,
                        "REGISTRO");
                // commitAllowingStateLoss still commits after the activity has saved its state;
                // the change may then be lost if that state is restored.
                ft.commitAllowingStateLoss();
            }
		}
	};
	
    
	private OnListenerDialogFragment onListenerProfileFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onDialogFragmentResult(boolean result) {
			// The same behavior as the car detail screen: a yes opens the profile screen on the
			// back stack and shows a toast, and a no does nothing.
			if(result){
				BaseFragment newFragment = ProfileUserFragment.newInstance(MainActivity.mStackLevel);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack("profile");
				ft.replace(R.id.container_fragmentcontainer, newFragment).commit();
				Toast.makeText(getActivity(), "Completa tu perfil", Toast.LENGTH_SHORT).show();
			}
		}
	};

    
    private OnListenerDialogFragment onListenerDialogFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onDialogFragmentResult(boolean result) {
			// A yes builds an intent aimed at the compose activity named in setClassName,
			// addressed to the seller's email with a fixed subject and body.
			if(result){
                String contactEmail = mRowSelected.getEmail();
                
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("plain/text");
                sendIntent.setData(Uri.parse(contactEmail));        
                sendIntent.setClassName("com.google.android.gm","com.google.android.gm.ComposeActivityGmail");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {contactEmail});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Comparte Mesa Tren - Compra de Billete");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hola!! Estoy interesad@ en comprar tu billete. Este es mi correo, escribeme si sigues interesad@.");
                // If no activity matches that class name, startActivity throws
                // ActivityNotFoundException.
                startActivity(sendIntent);
			}
		}
	};

    /**
     * Reads only the first user returned: a non-empty name is shown, and an empty one falls back
     * to "Vendedor". An empty list throws IndexOutOfBoundsException at get(0), so the lookup must
     * return at least one row.
     */
    private OnConsultaUsuarioListener onConsultaUsuario = new OnConsultaUsuarioListener() {

        @Override
        public void onConsultaFinish(ArrayList<RowModelUsuario> usuario) {
            if(!usuario.get(0).getNombre().equalsIgnoreCase(""))
                mUserName.setText(usuario.get(0).getNombre());
            else
                mUserName.setText("Vendedor");
        }

    };
    /**
     * Callback for the seller lookup started in onViewCreated.
     */
    public interface OnConsultaUsuarioListener {
        /**
         * Receives the users that match the lookup; the implementation in this class reads only
         * the first one.
         */
        public void onConsultaFinish(ArrayList<RowModelUsuario> usuarios);
    }

}
