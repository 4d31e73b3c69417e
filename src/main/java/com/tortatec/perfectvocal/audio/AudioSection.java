package com.tortatec.perfectvocal.audio;

import lombok.Lombok;

/**
 * @file   AudioSection.java
 * @brief  Section of audio data that has been flagged.
 */
 

/**
 *  This class contains all of the methods needed to process a section
 *  of audio data.
 */
public class AudioSection{

    /**
     * samples is the array as passed in, not a copy; applyGain and split work on it directly.
     */
    private short[] samples;    // function data array
    private short peak;         // peak function level
    private double gain;        // gain multipler
    private boolean processed;  // flag for processed status of the array
    private boolean gainApplied;// flag for whether gain has been applied
    private boolean peakKnown;  // flag for whether peak is known

    /**
     *  Constructor which initializes the sections members.
     *
     *  @param pSamples    sample data
     */
    public AudioSection(short[] pSamples){

        //Set values
        samples=pSamples;
        peak=0;
        gain=1.0;
        processed=false;
        gainApplied=false;
        peakKnown=false;
    }

    /**
     *  Returns the peak data value.
     *
     *  @return the peak data value of the function
     */
    public short getPeak(){

        //Declare variables.
        int i;

        // The absolute peak is computed once; a later split or applyGain does not update the
        // cached value.
        if(!peakKnown){

            //Empty peak value.
            peak=0;

            //Find peak.
            for(i=0;i < samples.length;i++){

                //Assign value.
                if(samples[i]<0){
                    if(samples[i]*-1>peak){
                        peak=(short)(samples[i]*-1);
                    }
                } else if(samples[i]>peak){
                    peak=samples[i];
                }
            }
            peakKnown=true;

            return(peak);
        } else{
            return(peak);
        }
    }

    /**
     *  Assigns a gain multiplier to the section.
     *
     *  @param pGain   the gain multiplier
     */
    public void setGain(double pGain){
        // Has no effect once applyGain has run.
        gain=pGain;
    }

    /**
     *  Removes the first samples of the section
     *  and returns them.
     *
     *  @param index   the number of samples to remove
     *
     *  @return the removed samples
     *
     *  @throws Exception if the index is out of range.
     */
    public short[] split(int index){

        //Declare variables.
        short[] result;
        short[] portion;
        int i;

        try{

            //Check index.
            if(index >= 0 && index <= samples.length){

                //Create the array that is to
                //be returned.
                result=new short[index];
                // An index equal to the length returns every sample and leaves the section empty;
                // 0 returns an empty array.
                portion=new short[samples.length-index];

                //Fill the results array.
                for(i=0;i < index;i++){
                    result[i]=samples[i];
                }

                //Fill the result new section data array.
                for(i=index;i < samples.length;i++){
                    portion[i-index]=samples[i];
                }
                // A new array replaces samples, so arrays returned earlier by getSamples keep the
                // old data.
                samples=portion;
            } else{
                throw(new Exception("Section/GetData-int - out of bounds"));
            }

        } catch(Throwable e){
            // An out-of-range index surfaces as an unchecked throw of the original Exception.
            throw Lombok.sneakyThrow(e);
        }

        return(result);
    }

    /**
     *  Applies the gain of the section to the
     *  section data, once.
     */
    public void applyGain(){

        //Declare variables.
        int i;

        //Check the gain has not been applied yet.
        if(!gainApplied){

            //Apply the gain.
            for(i=0;i < samples.length;i++){
                // The product is narrowed to short and truncated toward zero, for example 333
                // times 0.5 gives 166; values beyond short range wrap around.
                samples[i]*=gain;
            }
            // Set after scaling so the repeated calls from PitchProcessor.applyGain leave samples
            // unchanged.
            gainApplied=true;
        }
    }

    /**
     *  Returns the length of the audio section.
     *
     *  @return the length in samples
     */
    public int getLength(){
        return(samples.length);
    }

    /**
     *  Returns the contained samples.
     *
     *  @return the sample data
     */
    public short[] getSamples(){
        // Returns the internal array, not a copy; PitchProcessor.copyOut reads from it directly.
        return(samples);
    }

    /**
     *  Returns a flag indicating whether the
     *  sections has been processed.
     *
     *  @return true if the section has been processed
     */
    public boolean isProcessed(){
        return(processed);
    }
}
