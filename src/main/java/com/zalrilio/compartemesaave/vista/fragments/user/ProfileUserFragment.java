/*
 * Lets the signed-in user view, edit and delete their profile. When the view is created, the
 * profile image, the spinners and the fields are filled from values stored on the device through
 * Utils. The spinners must be filled before the stored selections are restored, because the
 * restore loops over their adapters. Saving copies the form into mRow after checking that both
 * spinners are off their first entry, then sends the row with the stored email to the remote
 * update call. Deleting opens a confirmation dialog whose answer comes back through a listener,
 * which removes the user remotely, pops this screen, closes the session and clears the stored
 * data.
 */
package com.zalrilio.compartemesaave.vista.fragments.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseDialogFragment;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnListenerDialogFragment;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.server.user.ActualizarUsuarioRemoteBBDD;
import com.zalrilio.compartemesaave.server.user.BorrarUsuarioRemoteBBDD;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;

public class ProfileUserFragment extends BaseFragment {
	
	private TextView buttonOk;
	private TextView mDeleteProfile;
	
	private Spinner mSpinnerGender;
	private EditText mEditTextName;
	private EditText mEditTextSurname;
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private Spinner mSpinnerYears;
	
	private String[] genders;
	private String[] years;
	private ArrayAdapter<String> adapterGenders;
	private ArrayAdapter<String> adapterYears;
	
	/**
	 * mRow is reused: saving overwrites its fields from the form, and a confirmed delete replaces
	 * it with the profile read from the device.
	 */
	private RowModelUsuario mRow = new RowModelUsuario();
	private Context mContext;
	/**
	 * The email stored on the device, passed to the update call alongside the edited row, whose
	 * own email may differ after editing.
	 */
	private String mEmailAnterior;
	private ImageView mImageProfile;

    public static ProfileUserFragment newInstance(int num) {
    	ProfileUserFragment f = new ProfileUserFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself is kept as the context, not its application context; it serves
        // preferences, toasts and resources.
        mContext = getActivity();
    }

    /**
     * Interface de usuario
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_fragment, container, false);
        
        mImageProfile = (ImageView) v.findViewById(R.id.image_profile);
        mSpinnerGender = (Spinner) v.findViewById(R.id.gender_spinner);
        mEditTextName = (EditText) v.findViewById(R.id.account_name);
        mEditTextSurname = (EditText) v.findViewById(R.id.account_lastname);
        mEditTextEmail = (EditText) v.findViewById(R.id.account_email);
        mEditTextPassword = (EditText) v.findViewById(R.id.account_pass);
        mSpinnerYears = (Spinner) v.findViewById(R.id.birth_year_spinner);
        buttonOk = (TextView) v.findViewById(R.id.button_profile_ok);
        buttonOk.setOnClickListener(onClickListener);
        mDeleteProfile = (TextView) v.findViewById(R.id.button_profile_delete);
        mDeleteProfile.setOnClickListener(deleteListener);

        return v;
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The image is read from device storage under profile_image. fillingSpinners must come
		// first because the restore reads adapterGenders and adapterYears, which are null until it
		// runs.
		mImageProfile.setImageBitmap(Utils.getImageSharedPreferences(mContext, "profile_image"));
		fillingSpinners();
		gettingUserDataFromSharedPreferences();
		
		super.onViewCreated(view, savedInstanceState);
	}

	
	//***********************************************************************************************************
	//																							METODOS PRIVADOS
	//***********************************************************************************************************
	
	/**
	 * Rellena los spinners y le pone un adapter
	 */
	private void fillingSpinners() {
		genders = getActivity().getResources().getStringArray(R.array.create_account_gender);
		years = getActivity().getResources().getStringArray(R.array.create_account_birth_year);

		adapterGenders = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item_without_background, genders);
		adapterYears = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item_without_background, years);

		mSpinnerGender.setAdapter(adapterGenders);
		mSpinnerYears.setAdapter(adapterYears);
	}
	
	
	/**
	 * Para obtener de las preferences los datos del usuario para un correcto mantenimiento en la aplicacion
	 */
	private void gettingUserDataFromSharedPreferences() {
		
		// For each spinner, a stored value selects the first entry equal to it ignoring case; a
		// value matching the entry at index 30 selects index 30. A null or unmatched value leaves
		// the spinner on its first entry.
		int index;
		String genderStore = Utils.getDataSharedPreferences(mContext, "genero");
		if (genderStore != null)
			for (index = 0; index < adapterGenders.getCount(); index++) {
				if (mSpinnerGender.getItemAtPosition(index).toString()
						.equalsIgnoreCase(genderStore)) {
					mSpinnerGender.setSelection(index);
					break;
				}
			}
		String nameStore = Utils.getDataSharedPreferences(mContext, "nombre");
		String surnameStore = Utils.getDataSharedPreferences(mContext,"apellidos");
		String emailStore = Utils.getDataSharedPreferences(mContext,"email");
		// Captured at load, so it holds the account's email from before any edit typed into the
		// form.
		mEmailAnterior = emailStore;
		String passStore = Utils.getDataSharedPreferences(mContext,"password");
		String yearStore = Utils.getDataSharedPreferences(mContext,"ano_nacimiento");
		if (yearStore != null)
			for (index = 0; index < adapterYears.getCount(); index++) {
				if (mSpinnerYears.getItemAtPosition(index).toString()
						.equalsIgnoreCase(yearStore)) {
					mSpinnerYears.setSelection(index);
					break;
				}
			}

		// Missing stored values arrive as null, and setText with null shows an empty field.
		mEditTextName.setText(nameStore);
		mEditTextSurname.setText(surnameStore);
		mEditTextEmail.setText(emailStore);
		mEditTextPassword.setText(passStore);
	}
	
	
	/**
	 * Este metodo sirve para empaquetar todos los datos y crear el objeto correspondiente a la fila deseada
	 * 
	 * @return <boolean> : booleano que controla si ha todo ha salido bien en el empaquetado o si falto
	 * 						algun campo por rellenar
	 */
	private boolean packingUserData() {
		
		// Returns false with a toast when either spinner is still on its first entry, which is
		// treated as the unselected placeholder; text fields are copied as typed, even when empty.
		boolean everythingOK = false;
		
		// gender spinner
		String gender = mSpinnerGender.getSelectedItem().toString();
		if (gender.equalsIgnoreCase(genders[0])) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.profile_fill_gender_gap), Toast.LENGTH_SHORT).show();
		} else {
			// These five values are written into mRow before the year is checked, so a rejected
			// year still leaves them changed in mRow.
			mRow.setGenero(gender);
			mRow.setNombre(mEditTextName.getText().toString());
			mRow.setApellidos(mEditTextSurname.getText().toString());
			mRow.setEmail(mEditTextEmail.getText().toString());
			mRow.setContraseña(mEditTextPassword.getText().toString());

			// year spinner
			String yearBirth = mSpinnerYears.getSelectedItem().toString();
			if (yearBirth.equalsIgnoreCase(years[0])) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.profile_fill_year_birth_gap), Toast.LENGTH_SHORT).show();
			} else {
				mRow.setAnoNacimiento(yearBirth);
				everythingOK = true;
			}
			
		}
		
		return everythingOK;
		
	}
	

	//***********************************************************************************************************
	//																							  	  LISTENERS
	//***********************************************************************************************************
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only the save button uses this listener; any other id does nothing.
			switch (v.getId()) {
			case R.id.button_profile_ok:
				// Nothing is sent unless packingUserData accepted both spinners; otherwise its
				// toast is the only feedback.
				boolean everythingOK = packingUserData();
				if (everythingOK) {
					// Email actual de la cuenta: tras un guardado que lo cambió, el dispositivo ya tiene el nuevo
					// (the account's current e-mail: a save that changed it has stored the new one).
					mEmailAnterior = Utils.getDataSharedPreferences(mContext, "email");
					ActualizarUsuarioRemoteBBDD aurBBDD = new ActualizarUsuarioRemoteBBDD();
					aurBBDD.actualizarUsuario(mContext, mEmailAnterior, mRow);
				}
				break;

			}

		}
	};
	
	
	/*
	 * Listeners para empezar las acciones cuando se pulsa sobre ellos dentro de la interfaz de usuario 
	 */
	View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks for confirmation with the delete title and message; the answer arrives in
			// onListenerDialogFragment, not here.
			BaseDialogFragment dialogFragment = BaseDialogFragment.newInstance(
					mContext.getResources().getString(R.string.profile_delete),
					mContext.getResources().getString(R.string.profile_delete_message), 
					0,onListenerDialogFragment);
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.commitAllowingStateLoss();
			// The dialog is shown on the activity's fragment manager under the tag
			// dialog_fragment.
			dialogFragment.show(fm, "dialog_fragment");
						
		}
	};
	
	
	/*
	 * Este listener sirve para recibir el resultado del dialog fragment de borrado de perfil
	 */
	private OnListenerDialogFragment onListenerDialogFragment = new OnListenerDialogFragment() {
		// The listener object is handed to BaseDialogFragment.newInstance; serialVersionUID fixes
		// the identifier Java serialization uses for this class.
		private static final long serialVersionUID = 1L;

		@Override
		public void onDialogFragmentResult(boolean result) {
			// A negative answer does nothing.
			if (result) {
				// The profile is reread from the device, so the delete uses the stored id rather
				// than the form. A null id shows only a toast and deletes nothing.
				mRow = Utils.gettingUserProfileInDevice(mContext);
				if (mRow.getId() != null) {
					//primero borramos usuario en remote data base server
					BorrarUsuarioRemoteBBDD burBBDD = new BorrarUsuarioRemoteBBDD();
					burBBDD.borrarUsuario(getActivity(), mRow);
					
					//segundo, borramos de sharedPreferences
					getActivity().getSupportFragmentManager().popBackStack(); // one
					((MainActivity) getActivity()).cerrarSesion(false); // two
					Utils.deletingAllSharedPreferences(mContext); // third
					// login is written after the wipe; written earlier,
					// deletingAllSharedPreferences would erase the NO value.
					Utils.putDataSharedPreferences(mContext, "login", "NO");
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.profile_impossible_delete), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
}
