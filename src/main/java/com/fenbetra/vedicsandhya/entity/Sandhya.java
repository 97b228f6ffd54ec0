/*
 * Plain holder for one mantra: Hindi and English titles and texts plus the raw audio resource
 * played for it. The static instruction positions and the ordered raw-resource list describe the
 * recitation sequence that the music service walks through.
 */
package com.fenbetra.vedicsandhya.entity;

import com.fenbetra.vedicsandhya.R;

public class Sandhya {
	public String mantraTitleHindi;
	public String mantraHindi;
	public String mantraTitleEnglish;
	public String mantraEnglish;
	/**
	 * Raw resource id that MusicService hands to MediaPlayer.create when this mantra's turn comes.
	 */
	public int mantraI;
	
	/**
	 * In mantraIList these indexes hold the three instruction clips (c_aachaman, d_pranayam and
	 * f_aachaman). MusicService skips an index equal to one of them when the instruction
	 * preference is notneeded.
	 */
	public static int[] mantraInstructions = {3, 7, 13};
	
	public Sandhya() {
	};
	
	public Sandhya(String mantraTitleHindi, String mantraHindi, String mantraTitleEnglish, String mantraEnglish, int mantraI) {
		this.mantraTitleHindi = mantraTitleHindi;
		this.mantraHindi = mantraHindi;
		this.mantraTitleEnglish = mantraTitleEnglish;
		this.mantraEnglish = mantraEnglish;
		this.mantraI = mantraI;
	}
	
	/**
	 * Leaves out mantraI.
	 */
	@Override
	public String toString() {
		return "Sandhya{" +
				"mantraTitleHindi='" + mantraTitleHindi + '\'' +
				", mantraHindi='" + mantraHindi + '\'' +
				", mantraTitleEnglish='" + mantraTitleEnglish + '\'' +
				", mantraEnglish='" + mantraEnglish + '\'' +
				'}';
	}
	
	/**
	 * Holds 33 resources in playback order, at indexes 0 to 32. Some repeat, such as
	 * b_gayatri_mantra at 1 and 27 and c_aachaman_mantra_1 at 4 and 14.
	 */
	public int[] mantraIList = {
			R.raw.a_vedic_sandhya,
			R.raw.b_gayatri_mantra,
			R.raw.b_gayatri_mantra_arth,
			R.raw.c_aachaman_mantra_instruction,
			R.raw.c_aachaman_mantra_1,
			R.raw.c_aachaman_mantra_2,
			R.raw.c_aachaman_mantra_3,
			R.raw.d_pranayam_mantra_instruction,
			R.raw.d_pranayam_mantra,
			R.raw.e_aghamarshan_mantra_1,
			R.raw.e_aghamarshan_mantra_2,
			R.raw.e_aghamarshan_mantra_3,
			R.raw.e_aghamarshan_mantra_arth,
			R.raw.f_aachaman_mantra_instruction,
			R.raw.c_aachaman_mantra_1,
			R.raw.g_mansa_parikrama_mantra_1,
			R.raw.g_mansa_parikrama_mantra_2,
			R.raw.g_mansa_parikrama_mantra_3,
			R.raw.g_mansa_parikrama_mantra_4,
			R.raw.g_mansa_parikrama_mantra_5,
			R.raw.g_mansa_parikrama_mantra_6,
			R.raw.g_mansa_parikrama_mantra_arth,
			R.raw.h_upasthan_mantra_1,
			R.raw.h_upasthan_mantra_2,
			R.raw.h_upasthan_mantra_3,
			R.raw.h_upasthan_mantra_4,
			R.raw.h_upasthan_mantra_arth,
			R.raw.b_gayatri_mantra,
			R.raw.b_gayatri_mantra_arth,
			R.raw.j_samarpan_mantra,
			R.raw.j_samarpan_mantra_arth,
			R.raw.k_namaskar_mantra,
			R.raw.k_namaskar_mantra_arth,
	};
}
