/*
 * Builds a spoken ringtone from an optional prefix, a typed word or name and an optional postfix,
 * previews it with text-to-speech, and saves it to external storage. The joined text is kept in
 * textToSpeak and shown in result. Speak plays it on the shared static engine. Save picks a file
 * path and hands the text to RingtoneSynthesizer, which replaces that engine with a fresh one and
 * asks it to write the file once it has started. When the engine reports the file done, its path
 * and name go to SaveAndPlayActivity. Prefix and postfix come from list dialogs or free-text
 * dialogs, a seek bar sets the music stream volume, and a small native ad fills adContainer.
 */
package my.name.ringtone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.common.settings.LanguageSettings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class CreateRingtoneActivity extends Activity implements OnInitListener {
	public Typeface t1,t2;
	/**
	 * Static and shared with RingtoneSynthesizer. Previews speak through whichever engine is held
	 * here, so after a save they use the synthesizer's engine rather than the one made in
	 * onCreate.
	 */
	public static TextToSpeech ttsEngine;
	/**
	 * Static; a new dialog is made each time synthesizeToFile accepts a request, and the utterance
	 * listener dismisses it.
	 */
	public static ProgressDialog progressDialog;
	public EditText  WordToSpeak, et1;
	/**
	 * Filled by generateRingtone with the utterance ID and passed to synthesizeToFile; with this
	 * map-based API, the progress listener's callbacks are tied to that ID.
	 */
	public HashMap<String, String> utteranceParams = new HashMap<String, String>();
	public TextView  result,addpf,addpis,percentage,wrtpf, wrtpos, cm1;
	/**
	 * Written by speakWords and by the Save click, then read by generateRingtone and by the
	 * synthesizer when its engine starts.
	 */
	public String textToSpeak,pf;
	public ImageView   btnSpeak, btnSave,btnpf,setpf,back;
	/**
	 * The three path fields are set together in generateRingtone; songpath always equals
	 * ringtonepath, and songpath and finalsongname are what the play screen receives.
	 */
	public String ringtonepath;
	public String songpath;
	public String finalsongname;
	public int langstatus;
	public ListView lisPf, lisPost;
	public ListAdapter pflist, poslist;
	/**
	 * The last strings picked from the prefix and postfix lists.
	 */
	public String opf,opos;
	/**
	 * Reused by every dialog builder, so it always holds the most recently inflated dialog layout.
	 */
	public View dialogView;
	public SeekBar skValue;
	public UnifiedNativeAd nativeAd;
	public TextView  dlgok,ta1,ta2,ta3,ta4;
	public FrameLayout adContainer;

	/**
	 * Stores the engine in the static field and returns the same object.
	 */
	public static TextToSpeech setTtsEngine(TextToSpeech ttsEngine) {
		CreateRingtoneActivity.ttsEngine = ttsEngine;
		return ttsEngine;
	}
	/**
	 * Static accessor for the Save click, which reads the typed word through it.
	 */
	public static EditText getWordToSpeak(CreateRingtoneActivity createRingtoneActivity) {
		return createRingtoneActivity.WordToSpeak;
	}
	/**
	 * Only forwards to populateNativeAdView on the given activity.
	 */
	public static void showNativeAd(CreateRingtoneActivity createRingtoneActivity, UnifiedNativeAd nativeAd,
			UnifiedNativeAdView adView) {
		createRingtoneActivity.populateNativeAdView(nativeAd, adView);
	}
	public static TextToSpeech getTtsEngine() {
		return ttsEngine;
	}

	/**
	 * Builds a loader for the ad unit ID held in resources and requests one ad. Each ad that loads
	 * replaces the one before it: the old ad is destroyed and the container's child is swapped. A
	 * failed load does nothing, so the container keeps whatever it showed before.
	 */
	public final void refreshAd() {

		AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.small_native_ad));
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {


			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
				// You must call destroy on old ads when you are done with them,
				// otherwise you will have a memory leak.
				if (CreateRingtoneActivity.this.nativeAd != null)
					CreateRingtoneActivity.this.nativeAd.destroy();

				CreateRingtoneActivity.this.nativeAd = nativeAd;
				// Inflated with no parent; the view is attached only by the addView call below.
				UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
						.inflate(R.layout.small_native, null);
				showNativeAd(CreateRingtoneActivity.this, nativeAd, adView);
				// Clearing first keeps exactly one ad view in the container, however many ads have
				// loaded.
				adContainer.removeAllViews();
				adContainer.addView(adView);
			}
		});

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		};

		builder.withAdListener(adListener);
		AdLoader adLoader = builder.build();

		adLoader.loadAd(new AdRequest.Builder().build());

	}

	  /**
	   * Registers the asset views on the ad view before setNativeAd binds the ad to them. Missing
	   * body and call-to-action views become INVISIBLE, which keeps their space in the layout,
	   * while a missing icon becomes GONE and frees it.
	   */
	  public final void populateNativeAdView(
	      UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
	    // Set the ad assets.
	    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
	    adView.setBodyView(adView.findViewById(R.id.ad_body));
	    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
	    adView.setIconView(adView.findViewById(R.id.ad_app_icon));

	    
	    // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
	    // check before trying to display them.
	  
	    // Some assets are guaranteed to be in every UnifiedNativeAd.
	    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
	  
	    if (nativeAd.getBody() == null) {
	      adView.getBodyView().setVisibility(View.INVISIBLE);
	    } else {
	      adView.getBodyView().setVisibility(View.VISIBLE);
	      ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
	    }

	    if (nativeAd.getCallToAction() == null) {
	      adView.getCallToActionView().setVisibility(View.INVISIBLE);
	    } else {
	      adView.getCallToActionView().setVisibility(View.VISIBLE);
	      ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
	    }

	    if (nativeAd.getIcon() == null) {
	      adView.getIconView().setVisibility(View.GONE);
	    } else {
	      ((ImageView) adView.getIconView()).setImageDrawable(
	          nativeAd.getIcon().getDrawable());
	      adView.getIconView().setVisibility(View.VISIBLE);
	    }

	    // Assign native ad object to the native view.
	    adView.setNativeAd(nativeAd);
	  }

	/**
	 * QUEUE_FLUSH drops anything still queued or playing, so a second tap on Speak restarts the
	 * preview instead of queueing it.
	 */
	public final void speakText(String s) {
		ttsEngine.speak(s, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Joins the three input fields, shows the result on screen, then speaks it.
	 */
	public void speakWords() {
		String presetPrefix = addpf.getText().toString();
		String s = addpis.getText().toString();
		String i = WordToSpeak.getText().toString();
		// The parts are joined with spaces, so "Hey", "Sam" and "your phone is ringing" become
		// "Hey Sam your phone is ringing". An empty prefix or postfix leaves no space at the ends.
		textToSpeak = (presetPrefix + " " + i + " " + s).trim();
		result.setText(textToSpeak);
		// Speaks the text read back from the result view, which holds the same string just set.
		speakText(result.getText().toString());
	}

	/**
	 * Expects textToSpeak to have been set already, as the Save click does. It fixes the output
	 * path and then starts a synthesizer, which does the actual writing.
	 */
	public void generateRingtone() {

			// The text itself serves as the utterance ID.
			utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					textToSpeak);
			String root = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// The folder sits under the external storage root; mkdirs leaves an existing folder as
			// it is.
			File myDir = new File(root + "/RingTone Maker/");
			myDir.mkdirs();
			// The name is the typed word plus a number from 0 to 999. For example, "Sam" and a
			// draw of 42 give "Sam42.mp3", and an empty word gives "42.mp3". Drawing the same
			// number for the same word again gives the same name as an earlier save.
			Random generator = new Random();
			int n = 1000;
			n = generator.nextInt(n);
			finalsongname = WordToSpeak.getText().toString() + n + ".mp3";
			ringtonepath = myDir.getAbsolutePath() + "/"
					+ finalsongname;
			songpath = ringtonepath;

			Uri.fromFile(new File(myDir + ""));
			// The new object is not kept; everything further happens in its engine's init
			// callback.
			new RingtoneSynthesizer(textToSpeak);

	}


	@Override
	public void onBackPressed() {
		finish();

		super.onBackPressed();
	}

	/**
	 * Views are looked up before any typeface or listener uses them. The volume bar is set up
	 * before the engine and the ad load start, and the click handlers are wired last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createringtone);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = getWindow().getDecorView();

            // clear FLAG_TRANSLUCENT_STATUS flag:

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.maincolor));
			decorView.setSystemUiVisibility(8);

        
		}

		adContainer = (FrameLayout) findViewById(R.id.adssmall);

		adContainer = (FrameLayout) findViewById(R.id.adssmall);
		// t1 styles inputs, results and list rows; t2 styles the four heading views.
		t1 = Typeface.createFromAsset(getAssets(),
				"fonts/AvenirLTStd-Medium.otf");
		t2 = Typeface.createFromAsset(getAssets(),
				"fonts/heding.ttf");
		WordToSpeak = (EditText) findViewById(R.id.WordToSpeak);
		btnSpeak = (ImageView) findViewById(R.id.btnspeak);
		addpf = (TextView) findViewById(R.id.addprefix);
		addpis = (TextView) findViewById(R.id.addpostfix);
		btnpf = (ImageView) findViewById(R.id.btnprefix);
		setpf = (ImageView) findViewById(R.id.setPostfix);
		result = (TextView) findViewById(R.id.result);
		btnSave = (ImageView) findViewById(R.id.btnsave);
		ImageView btnshare = (ImageView) findViewById(R.id.btnshare);
		percentage=(TextView) findViewById(R.id.percentage);
		skValue=(SeekBar) findViewById(R.id.seekBar);
		back=(ImageView) findViewById(R.id.back);
		ta1=(TextView) findViewById(R.id.create_tv1);
		ta2=(TextView) findViewById(R.id.create_tv2);
		ta3=(TextView) findViewById(R.id.create_tv3);
		ta4=(TextView) findViewById(R.id.create_tv4);
		
		ta1.setTypeface(t2);
		ta2.setTypeface(t2);
		ta3.setTypeface(t2);
		ta4.setTypeface(t2);
		
		// Final so that the seek bar listener below can reuse the same manager.
		final AudioManager audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		float curentvol=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	float maxvol=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	// Volume is shown as a percentage of the music stream's maximum, so a stream volume of 9 out
	// of 15 shows as 9 * 100 / 15 = 60%.
	float percent=(curentvol*100)/maxvol;
	percentage.setText((int)percent+"%");
	// The listener is attached after this call, so setting the starting position does not write a
	// volume back to the stream.
	skValue.setProgress(((int)percent));
	
	skValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			percentage.setText(String.valueOf(progress)+"%");
			// Makes the hardware volume keys act on the music stream while this screen is in
			// front; it is repeated on every change.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			// Maps the bar back to a stream level, truncating: with a maximum of 15, 60% gives 9,
			// and 50% gives 7.5, which sets 7. Flags of 0 show no system volume panel.
			audioManager.setStreamVolume(
			    AudioManager.STREAM_MUSIC,
			    (int)(progress*maxvol/100.0f), 
			    0);

		}
	});
		
	// The activity is the init listener, so its onInit sets the language for this first engine.
	CreateRingtoneActivity.setTtsEngine(new TextToSpeech(this, this));
		
		WordToSpeak.setTypeface(t1);
		addpf.setTypeface(t1);
		addpis.setTypeface(t1);
		result.setTypeface(t1);
		percentage.setTypeface(t1);

		refreshAd();

		// "None" comes first; picking it clears the prefix instead of inserting the word.
		String[] plist = { "None", "Hey", "Hi", "Heya", "Hello", "Mister",
				"Miss", "Doctor", "Dear", "Excuse me", "Officer", "Professor",
				"Major", "Captain", "Commander", "Detective", "Cornel",
				"Chief", "Whats up" };

		// Every row is drawn black at 16 with t1. The adapter is built once and reused each time
		// the prefix dialog opens.
		pflist = new ArrayAdapter<String>(CreateRingtoneActivity.this,
				android.R.layout.simple_list_item_1, plist) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Get the current item view from ListView
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view
						.findViewById(android.R.id.text1);
				// Set the text color of TextView (ListView Item)
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(16);
				tv.setTypeface(t1);
				return view;
			}
		};

		// The postfix choices; picking "None" clears the postfix, as with the prefix list.
		String[] poslist1 = { "None",
				"Your Phone is ringing please answer the phone ",
				"please answer the phone ", "your phone is ringing",
				"Please pick up call",
				"It's an Emergency call, please pick up call",
				"Someone is calling you, take your phone",
				"Please receive your call",
				"Your boss is calling you, please take a look",
				"Please check your phone, Call is receiving",
				"Your phone is ringing please take a look",
				"There's message in your inbox please check it out",
				"There's new message",
				"Your father is calling you, take your phone",
				"It's an urgent call, please answer the phone" };

		poslist = new ArrayAdapter<String>(CreateRingtoneActivity.this,
				android.R.layout.simple_list_item_1, poslist1)

		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Get the current item view from ListView
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view
						.findViewById(android.R.id.text1);
				tv.setTypeface(t1);
				tv.setTextSize(16);
				tv.setTextColor(Color.BLACK);
				return view;

			}


		};
		WordToSpeak.getText().toString();
		// Opens a full-screen translucent dialog where the prefix is picked from the list, written
		// by hand, or left unchanged with cancel.
		btnpf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				final Dialog dialog=new Dialog(CreateRingtoneActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				   LayoutInflater inflater = (LayoutInflater)
		                   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				   
		           dialogView =inflater.inflate(R.layout.dialog_prefix, null);
		         
		           wrtpf=(TextView) dialogView.findViewById(R.id.writeprefix);
		           lisPf=(ListView) dialogView.findViewById(R.id.listView1);
		           final TextView cm1=(TextView) dialogView.findViewById(R.id.cancle123);
		           lisPf.setAdapter(pflist);
		           wrtpf.setTypeface(t1);
		           cm1.setTypeface(t1);
		           dialog.setContentView(dialogView);
		           dialog.show();

		           lisPf.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						opf = String.valueOf(parent
								.getItemAtPosition(position));
						addpf.setText(opf.equals("None") ? "" : opf);
						// The chosen list string replaces the prefix text, and "None" empties it.
						// The dialog and its views are built afresh on each tap.
						dialog.dismiss();
					}
				});
		           cm1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					dialog.dismiss();
						
					}
				});
		           
		           // Opens a second dialog on top of the first, for typing a prefix by hand.
		           wrtpf.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final Dialog cdialog = new Dialog(CreateRingtoneActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						dialogView = inflater.inflate(R.layout.dialog_writeprifix, null);
						et1 = (EditText) dialogView.findViewById(R.id.et1);
						TextView cancel = (TextView) dialogView
								.findViewById(R.id.tvcancle);
						dlgok = (TextView) dialogView.findViewById(R.id.tvok);
						et1.setTypeface(t1);
						cancel.setTypeface(t1);
						dlgok.setTypeface(t1);
						cdialog.setContentView(dialogView);
						cdialog.show();
						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								cdialog.dismiss();

							}
						});

						dlgok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// The typed text replaces the prefix as it is, so an empty entry
								// clears it. OK closes both dialogs.
								pf = et1.getText().toString();
								addpf.setText(pf);

								cdialog.dismiss();
								dialog.dismiss();

							}
						});

					}
				});
		      
			
				
			}
		});

		// The same flow as the prefix button, using the postfix layouts and list and writing into
		// addpis.
		setpf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				final Dialog dialog = new Dialog(CreateRingtoneActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				dialogView = inflater.inflate(R.layout.dialog_postfix, null);

				wrtpos = (TextView) dialogView.findViewById(R.id.writepostfix);
				lisPost = (ListView) dialogView.findViewById(R.id.listView2);
				final TextView cm2 = (TextView) dialogView.findViewById(R.id.cancle1234);
				lisPost.setAdapter(poslist);
				wrtpos.setTypeface(t1);
				cm2.setTypeface(t1);
				dialog.setContentView(dialogView);
				dialog.show();

				lisPost.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						opos = String.valueOf(parent
								.getItemAtPosition(position));
						// "None" empties the postfix.
						addpis.setText(opos.equals("None") ? "" : opos);
						dialog.dismiss();
					}
				});
				cm2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();

					}
				});

				// Unlike the prefix version, this stores its cancel view in the cm1 field.
				wrtpos.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final Dialog cdialog = new Dialog(CreateRingtoneActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						dialogView = inflater.inflate(R.layout.dialog_writetpostfix, null);
						et1 = (EditText) dialogView.findViewById(R.id.et1);
						cm1 = (TextView) dialogView
								.findViewById(R.id.tvcancle);
						dlgok = (TextView) dialogView.findViewById(R.id.tvok);
						et1.setTypeface(t1);
						cm1.setTypeface(t1);
						dlgok.setTypeface(t1);
						cdialog.setContentView(dialogView);
						cdialog.show();
						cm1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								cdialog.dismiss();

							}
						});

						dlgok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// pf is shared with the prefix path and holds whichever text was
								// typed last.
								pf = et1.getText().toString();
								addpis.setText(pf);

								cdialog.dismiss();
								dialog.dismiss();

							}
						});

					}
				});
			}
		});

		btnSpeak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				speakWords();
			}
		});
		// Joins the text the same way as speakWords, but reads the word through getWordToSpeak and
		// does not play a preview before saving.
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String presetPrefix = addpf.getText().toString();
				String presetPostfix = addpis.getText().toString();

				textToSpeak = (presetPrefix + " " + getWordToSpeak(CreateRingtoneActivity.this).getText().toString()
						+ " " + presetPostfix).trim();
				result.setText(textToSpeak);
		
				generateRingtone();

			}
		});

		// Closes the screen directly, the same as the system back button here.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				   finish();
			}
		});
	}
	@Override
	public void onDestroy() {
		// Earlier engines were shut down when a save replaced them; the one held now is stopped
		// and shut down.
		if (ttsEngine != null) {
			ttsEngine.stop();
			ttsEngine.shutdown();
		}
		// Releases the last ad that loaded; earlier ones were destroyed when they were replaced.
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Runs only for the engine created in onCreate. A selected language from 1 to 8 is mapped to a
	 * locale; any other value leaves the engine's default language in place. If the engine did not
	 * start, the system screen for installing speech data is opened instead.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS)
		{
			if(LanguageSettings.selectedLanguage==1) {
				langstatus = ttsEngine.setLanguage(Locale.UK);
			}
			if(LanguageSettings.selectedLanguage==2) {
				langstatus = ttsEngine.setLanguage(Locale.CHINESE);
			}
			if(LanguageSettings.selectedLanguage==3) {
				langstatus = ttsEngine.setLanguage(Locale.FRANCE);
			}
			if(LanguageSettings.selectedLanguage==4) {
				langstatus = ttsEngine.setLanguage(Locale.GERMANY);
			}
			if(LanguageSettings.selectedLanguage==5) {
				langstatus = ttsEngine.setLanguage(Locale.ITALY);
			}
			if(LanguageSettings.selectedLanguage==6) {
				langstatus = ttsEngine.setLanguage(Locale.JAPANESE);
			}
			if(LanguageSettings.selectedLanguage==7) {
				langstatus = ttsEngine.setLanguage(Locale.KOREAN);
			}
			if(LanguageSettings.selectedLanguage==8) {
				langstatus = ttsEngine.setLanguage(Locale.CANADA_FRENCH);
			}
			if(langstatus!= TextToSpeech.LANG_MISSING_DATA)
			 {


			}
		} else {
			// ACTION_INSTALL_TTS_DATA asks the installed speech engine to offer its voice data for
			// download.
			Intent i = new Intent();
			i.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			startActivity(i);
		}

	}

	// Creates a new TTS engine and, once it is ready, writes the text to the ringtone file.
	public class RingtoneSynthesizer implements OnInitListener {


		public RingtoneSynthesizer(String txt) {
			// This replaces the shared static engine, shutting down the one held so far (the
			// screen's own or an earlier save's). onInit below reaches the new engine only through
			// that field, and onDestroy shuts down the engine held there at that time.
			if (CreateRingtoneActivity.getTtsEngine() != null) {
				CreateRingtoneActivity.getTtsEngine().shutdown();
			}
			CreateRingtoneActivity.setTtsEngine(new TextToSpeech(
					CreateRingtoneActivity.this, this));
		}

		/**
		 * Sets the language with the same mapping as the activity's onInit, always on the engine
		 * held in the static field, then registers the progress listener and requests the file.
		 */
		@Override
		public void onInit(int status) {

			if(LanguageSettings.selectedLanguage==1) {
				CreateRingtoneActivity.getTtsEngine().setLanguage(Locale.UK);
			}
			if(LanguageSettings.selectedLanguage==2) {
				CreateRingtoneActivity.getTtsEngine().setLanguage(Locale.CHINESE);
			}
			if(LanguageSettings.selectedLanguage==3) {
				CreateRingtoneActivity.getTtsEngine().setLanguage(Locale.FRANCE);
			}
			if(LanguageSettings.selectedLanguage==4) {
				CreateRingtoneActivity.getTtsEngine().setLanguage(Locale.GERMANY);
			}
			if(LanguageSettings.selectedLanguage==5) {
				CreateRingtoneActivity.getTtsEngine().setLanguage(Locale.ITALY);
			}
			if(LanguageSettings.selectedLanguage==6) {
				CreateRingtoneActivity.getTtsEngine().setLanguage(Locale.JAPANESE);
			}
			if(LanguageSettings.selectedLanguage==7) {
				CreateRingtoneActivity.getTtsEngine().setLanguage(Locale.KOREAN);
			}
			if(LanguageSettings.selectedLanguage==8) {
				CreateRingtoneActivity.getTtsEngine().setLanguage(Locale.CANADA_FRENCH);
			}
				// The text, parameters and path are read from the outer fields when the new engine
				// finishes starting, not when this object was made, so they hold whatever the
				// latest save wrote. SUCCESS from synthesizeToFile means the request was accepted;
				// the play screen opens only when the engine reports the file written. An engine
				// shut down first (by a later save or by onDestroy) reports nothing.
				final Handler handler = new Handler();
				CreateRingtoneActivity.getTtsEngine().setOnUtteranceProgressListener(new UtteranceProgressListener() {
					@Override
					public void onStart(String utteranceId) {
					}

					@Override
					public void onDone(String utteranceId) {
						handler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								// The play screen receives the path and the name under the keys
								// "songpath" and "finalsongname".
								Intent i = new Intent(CreateRingtoneActivity.this,
										SaveAndPlayActivity.class);
								i.putExtra("songpath", songpath);
								i.putExtra("finalsongname", finalsongname);
								startActivity(i);
							}
						});
					}

					@Override
					public void onError(String utteranceId) {
						handler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();
							}
						});
					}
				});
				// The file is written at ringtonepath. If the request is refused, no dialog is
				// shown and the listener is never called.
				int result = CreateRingtoneActivity.getTtsEngine().synthesizeToFile(textToSpeak,utteranceParams, ringtonepath);

				if (result == TextToSpeech.SUCCESS) {
					// The dialog is static and cannot be cancelled, so it stays up until the
					// engine reports the file written or failed.
					progressDialog = new ProgressDialog(CreateRingtoneActivity.this);
					progressDialog.setMessage("Please Wait...");
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

				// The request result is printed to standard output.
				System.out.println("Result : " + result);

			}



	}

}
