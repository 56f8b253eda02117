package com.evlevan.common.djmix;

/**
 * Constants below are the int arguments of the listener and flag methods of this interface.
 */
public interface IMixAnalyser {
	// Types of analysis
	public final static int ANALYSIS_FOR_COLLECTION = 0;
	/**
	 * Values for analysisType in registerListener, unRegisterListener and setAnalysisFlags.
	 */
	public final static int ANALYSIS_FOR_PLAYER = 1;

	// Analysis flags
	public final static int analysePeak = ( 1<<1 );
	/**
	 * Each flag is a single bit, so flags can be ORed into the mask for setAnalysisFlags. Bits 0
	 * and 5 are not used. For example, analysePeak | analyseKey = 2 | 16 = 18.
	 */
	public final static int analyseBeatGrid = ( 1<<2 );
	public final static int analyseGain = ( 1<<3 );
	public final static int analyseKey = ( 1<<4 );
    /**
     * 1<<6 = 64.
     */
    public final static int analyseSimpleMixableRanges = ( 1<<6 );

	// Listenable parameters
	public static enum ListenableParam {
		POSITION,
		END
	}

    /**
     * Analyse a track. Needs to be called for each track you want to analyse before other methods can be called and return valid values.
     * Analysis results will then be stored in a folder thanks to xml files, allowing them to be kept between cross restart, and re-use of results
     * for analysis of an already analysed track.
     * @param trackPath path to the track to be analysed.
     * @param collectionPlayer one of {@link #ANALYSIS_FOR_COLLECTION} or {@link #ANALYSIS_FOR_PLAYER}, where to seek for analysis resutls, depending on the place the track is being analysed
     */
    void analyseTrack(String trackPath, String collectionPlayer);

    /**
     * Allows things which may need a cleaning up, to be cancelled.
     * @param trackId the track id retreived when starting to open an other track, be it Local, or remote.
     */
    void cancelAnalysis(int trackId);

    /**
     * Remove XML the analysis result
     * @param trackPath path to the track to be cleaned up
     */
    void removeAnalysis(String trackPath);

    // Get methods

    /**
     *
     * @return the bpm value for the track.
     */
	float getAnalysedBpm();

    /**
     *
     * @return the down beat value for the track.
     */
	double getAnalysedDownBeat();

    /**
     *
     * @return the key value for the track.
     */
	String getAnalysedKey();

    /**
     *
     * @param numSegments the number of segments to display the whole track.
     * @return the peak value for the track, the array should simply be segmented, for a display with numSegments value, the ratio to apply is raw track length / segment length.
     */
	byte[] getAnalysedPeakArray( int numSegments );

    /**
     * Adds the supplied object as a listener of the analysis for certain analysis types
     * Use this method only for Listenable params whose value are modified only inside Analysis.
     * @param analysisType the type of analysis, analysis for collection or analysis for player
     * @param lparam the analysis listen to
     * @param methodName the name of the method to be called if lparam change occurs
     * @param obj the object which method is to be called
     * @return false if the listener object doesn't match the method name
     */
	boolean registerListener(int analysisType, ListenableParam lparam, String methodName, Object obj);

    /**
     * Adds the supplied object as a listener.
     * @param lparam the analysis listen to
     * @param methodName the name of the method to be called if lparam change occurs
     * @param obj the object which method is to be called
     * @return false if the listener object doesn't match the method name
     */
	boolean registerListener(ListenableParam lparam, String methodName, Object obj);

    /**
     * Removes the given listener from all analysis types.
     * @param obj the object to be removed
     * @return false if the listener object couldn't be found
     */
	boolean unRegisterListener(Object obj);

    /**
     * Removes the given listener for a given analysis type.
     * @param analysisType the analysis type the listener is removed from
     * @param obj the object to be removed
     * @return false if the listener object couldn't be found for that analysis type provided.
     */
	boolean unRegisterListener(int analysisType, Object obj);

    /**
     * Set analysis type flags
     * @param analysisType the type we want to set flags on
     * @param flags a mask with bits of the analysis to be set
     * @param active put to yes to activate, no to deactive
     */
	void setAnalysisFlags(int analysisType, int flags, boolean active);
}
