/*
 * Shows one train trip's details (route, date, hour and how many of 4 places are taken), lists the
 * passengers already at its table, and lets the user ask to join that table. Two RowModelViaje
 * rows travel in the arguments bundle: the trip picked from the results and the user's own search.
 * onCreate reads them and onViewCreated fills the views. A join click passes through gates in
 * order: registration, then login, then a complete profile. Only after the confirm dialog returns
 * true is the summed passenger count checked against 4 and the user's search row sent to
 * UnirteMesaRemoteBBDD.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.api_compartemesatren;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.UnirteMesaRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelMesa;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseDialogFragment;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnListenerDialogFragment;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuarioMesa;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.user.LoginUserDialogFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.RegisterUserFragment;

import java.util.ArrayList;

public class TrainDetailFragment extends BaseFragment {
	/**
	 * Trip picked from the results; its RowModelMesa supplies the header data, the passenger list
	 * and the table id used when joining.
	 */
	private RowModelViaje mRowSelected = null;
	/**
	 * The user's own search; on joining it receives the table id and the new total, its getNumPax
	 * gives the seats the user brings, and it is the row sent to the server.
	 */
	private RowModelViaje mRowMiBusqueda = null;
	private ListView listView;
	private TextView mRoute;
	private TextView mDate;
	private TextView mHour;
	private TextView mTotalPax;
	private TextView button_table_join;

	/**
	 * Both rows go into the arguments as Serializable under the keys "row" and "rowMiBusqueda",
	 * which onCreate reads back, so the keys must stay in step.
	 */
	public static TrainDetailFragment newInstance(int num,
			RowModelViaje rowMiBusqueda, RowModelViaje row) {
		TrainDetailFragment f = new TrainDetailFragment();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putSerializable("row", row);
		args.putSerializable("rowMiBusqueda", rowMiBusqueda);
		f.setArguments(args);
		return f;
	}

	/**
	 * One list row per user on the table, using the list returned by getUserList when the adapter
	 * is built; the id of each item is its position.
	 */
	private static class UserBaseAdapter extends BaseAdapter {

		private Context mContext;
		private final LayoutInflater mInflater;
		RowModelMesa mRowMesa;
		private ArrayList<RowModelUsuarioMesa> mUsersArrayList = new ArrayList<RowModelUsuarioMesa>();

		public UserBaseAdapter(Context context, RowModelMesa rowMesa) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRowMesa = rowMesa;
			mUsersArrayList = mRowMesa.getUserList();
		}

		@Override
		public int getCount() {
			return mUsersArrayList.size();
		}

		@Override
		public RowModelUsuarioMesa getItem(int position) {
			return mUsersArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			// Views are inflated and looked up only when there is no recycled row; a recycled row
			// already carries its ViewHolder in its tag.
			if (row == null) {
				row = mInflater.inflate(
						R.layout.travel_search_detail_train_item_passenger,
						parent, false);

				holder = new ViewHolder();
				holder.name = (TextView) row
						.findViewById(R.id.search_detail_user_name);
				holder.pax = (TextView) row
						.findViewById(R.id.search_detail_user_pax);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A name that is null, empty or the literal text "null" (in any case) is shown as
			// "Viajero".
			String nombre = mUsersArrayList.get(position).getNombre();
			if (nombre == null || nombre.equalsIgnoreCase("")
					|| nombre.equalsIgnoreCase("null"))
				nombre = "Viajero";

			holder.name.setText(nombre);
			
			// num_pax_table must parse as an integer; above 1 takes the plural, so "2" gives "2
			// asientos" while "1" gives "1 asiento", and so does "0".
			String num_seats = mUsersArrayList.get(position).getNum_pax_table();
			if (Integer.parseInt(num_seats) > 1)
				holder.pax.setText(num_seats + " asientos");
			else
				holder.pax.setText(num_seats + " asiento");			

			return row;
		}

		private static class ViewHolder {
			public TextView name;
			public TextView pax;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is set only through newInstance; a fragment built any other way has no
		// bundle here.
		mRowSelected = (RowModelViaje) getArguments()
				.getSerializable("row");
		mRowMiBusqueda = (RowModelViaje) getArguments()
				.getSerializable("rowMiBusqueda");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(
						R.layout.travel_search_detail_train_fragment,
						container, false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// configViews uses the fields that gettingViews assigns, so this order is required.
		gettingViews(view);
		configViews();
	}

	private void gettingViews(View view) {
		mRoute = (TextView) view.findViewById(R.id.detail_search_route);
		mDate = (TextView) view.findViewById(R.id.detail_search_date);
		mHour = (TextView) view.findViewById(R.id.detail_search_hour);
		mTotalPax = (TextView) view.findViewById(R.id.detail_search_total_places);
		listView = (ListView) view.findViewById(R.id.search_detail_list_pax);
		button_table_join = (TextView) view.findViewById(R.id.button_table_join);
	}

	private void configViews() {
		mRoute.setText(mRowSelected.getOut() + " - " + mRowSelected.getIn());
		mDate.setText(UtilsDate.formatToSpanishDate(mRowSelected.getOutDate()));
		mHour.setText(mRowSelected.getHour());
		// The capacity shown is fixed at 4, the same limit the join dialog's result is checked
		// against.
		mTotalPax.setText(mRowSelected.getNumTotalPax() + "/4");

		button_table_join.setOnClickListener(listenerJoinTable);

		UserBaseAdapter adapter = new UserBaseAdapter(getActivity(),
				mRowSelected.getRowModelMesa());
		listView.setAdapter(adapter);
	}

	/**
	 * Listener de pulsar el botón de unirte a la mesa
	 */
	private View.OnClickListener listenerJoinTable = new View.OnClickListener() {

		// The confirm dialog opens only for a user who is registered, logged in and has a complete
		// profile; each failed gate opens its own screen instead.
		@Override
		public void onClick(View v) {
			if (Utils.usuarioRegistrado(getActivity())) {
				if (Utils.usuarioLogueado(getActivity())) {
					if (Utils.checkPerfilCompleto(getActivity())) {
						BaseDialogFragment dialogFragment = BaseDialogFragment.newInstance("Unirse a la Mesa",
										"¿Quiere unirse a esta mesa?",
										0,
										onListenerDialogFragment);
						FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.commitAllowingStateLoss();
						dialogFragment.show(fm, "dialog_fragment");
					} else {
						// Incomplete profile: the dialog's answer goes to
						// onListenerProfileFragment, which can open the profile screen.
						BaseDialogFragment dialogFragment = BaseDialogFragment.newInstance("Completa tu Perfil",
										"Para poder unirte al viaje, antes, debes completar tu perfil.",
										0,
										onListenerProfileFragment);
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.commitAllowingStateLoss();
						dialogFragment.show(fm, "dialog_fragment");
					}
				} else {

					LoginUserDialogFragment newFragment = LoginUserDialogFragment.newInstance("login", -1, null);
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();

					ft.commitAllowingStateLoss();

					newFragment.show(fm, "login");
				}

			} else {

				// Not registered: the registration screen replaces the main container and is put
				// on the back stack, so Back returns here. mCurrentFragment is set before the
				// commit.
				RegisterUserFragment newFragment = RegisterUserFragment.newInstance("REGISTRO");
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(null);
				BaseActivity.mCurrentFragment = newFragment;
				ft.replace(R.id.container_fragmentcontainer, newFragment,
						"REGISTRO");
				ft.commitAllowingStateLoss();
			}
		}
	};

	/**
	 * Listener que obtiene por parametro si quiere ir a completar el perfil
	 */
	private OnListenerDialogFragment onListenerProfileFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;

		public void onDialogFragmentResult(boolean result) {
			if (result) {
				// On a positive answer, the profile screen replaces the container under the
				// back-stack name "profile", and a toast tells the user what to do.
				BaseFragment newFragment = ProfileUserFragment.newInstance(MainActivity.mStackLevel);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack("profile");
				ft.replace(R.id.container_fragmentcontainer, newFragment)
						.commit();
				Toast.makeText(getActivity(), "Completa tu perfil",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Listener del resultado del dialog de unirte a la mesa
	 */
	private OnListenerDialogFragment onListenerDialogFragment = new OnListenerDialogFragment() {
		private static final long serialVersionUID = 1L;

		public void onDialogFragmentResult(boolean result) {
			if (result) {
				
				// The table id is copied onto the user's row before the limit check, so a rejected
				// join still leaves it set there.
				String id_mesa = mRowSelected.getRowModelMesa().getIdMesa();
				mRowMiBusqueda.setIdMesa(id_mesa);
				// Example: a table at "2" plus a search of "3" gives 5, which is over 4, so only a
				// toast appears. "1" plus "2" gives 3, which is stored as the new total before the
				// row is sent.
				int num_total_pax = Integer.parseInt(mRowSelected.getRowModelMesa().getNumTotalPax()) + Integer.parseInt(mRowMiBusqueda.getNumPax());

				if(num_total_pax > 4){
					Toast.makeText(getActivity(),
							"No es posible unirte. La suma de viajeros es mayor de 4.",
							Toast.LENGTH_SHORT).show();
				}
				else{
				mRowMiBusqueda.setNumTotalPax(Integer.toString(num_total_pax));
				UnirteMesaRemoteBBDD umrBBDD = new UnirteMesaRemoteBBDD();
				umrBBDD.unirteMesa(getActivity(), mRowMiBusqueda);
				}
			}
		}
	};
}
