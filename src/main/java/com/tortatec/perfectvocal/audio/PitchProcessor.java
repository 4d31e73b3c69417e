package com.tortatec.perfectvocal.audio;

import com.tortatec.perfectvocal.curve.Curve;
import com.tortatec.perfectvocal.curve.LinearCurve;
import com.tortatec.perfectvocal.curve.PiecewiseCurve;
import com.tortatec.perfectvocal.curve.QuadraticCurve;

import java.util.LinkedList;

/**
 * @file   PitchProcessor.java
 * @brief  Applies curve-based gain to blocks of audio data.
 */
 

/**
 *  This class contains all of the methods needed to process a block
 *  of audio data.
 */
public class PitchProcessor{

    /**
     * All state is static, so only one stream is handled at a time; init must run before feed,
     * tryRead or flush. knee is the second QuadraticCurve argument.
     */
    private static int knee=-22;
    private static double topSlope=0.02; // 2%
    private static double ratio=2.0;     // 2:1
    private static double stretch=1.06;  // 6%

    private static int blockSize;
    private static RingBuffer buffer;
    private static LinkedList sections;        // sections within buffer
    private static Curve filter;
    private static double scale;         // volume multiplier
    private static double level;         // makeup gain

    /**
     *  Finds the index of a section containing
     *  the given index of a buffer.
     *
     *  @param index     the index of the buffer
     *
     *  @return the number of sections ending exactly at the
     *  index, the negated count of sections up to and including
     *  the one the index falls within, or 0 if there are fewer
     *  than two sections.
     */
    private static int findSectionIndex(int index){

        //Declare variables.
        int totalIndex=0;
        int sectionIndex=0;
        int result=0;

        //Return here if there are not
        //two sections yet.
        if(sections.size() < 2){
            return(result);
        }

        //Loop until the appropriate
        //section is found.
        while(sectionIndex < sections.size()){

            //Update the total index.
            totalIndex+= ((AudioSection)sections.get(sectionIndex)).getLength();

            //Check if the buffer index is
            //within range of this section.
            if(totalIndex==index){
                // Example: lengths 300 and 250 with index 550 give 2, so tryRead copies both
                // sections whole.
                result=sectionIndex+1;
                break;
            } else if(totalIndex > index){
                // Example: lengths 300, 250, 400 with index 600 pass 600 in section 2, giving -3:
                // two whole sections plus 50 samples of the third. If section 0 alone is longer
                // than index, -1 copies part of it.
                result=(sectionIndex+1)*(-1);
                break;
            }

            //Update the section index.
            sectionIndex++;
        }

        // If all sections together are shorter than index, result stays 0 and tryRead waits for
        // more input.
        return(result);
    }

    /**
     *  Builds the gain curve used by the processor.
     */
    private static void setup(){

        //Declare variables.
        Curve compressorCurve;
        double xi;
        double yi;
        LinearCurve linearCurve;

        //Create a compressor curve using
        //the provided parameters.
        compressorCurve=new QuadraticCurve(topSlope,knee);
        xi=compressorCurve.xAtSlope(ratio);
        yi=compressorCurve.evaluate(xi);
        // xi and yi come from the compressor curve, and xi is also the split point of the
        // piecewise curve, so both pieces share that point.
        linearCurve=new LinearCurve(ratio,xi,yi);

        //Configure the curve.
        filter=new PiecewiseCurve(linearCurve,xi);
        ((PiecewiseCurve)filter).addCurve(compressorCurve,0.0);
        // Makeup gain; computeGains multiplies it into every section's gain.
        level=filter.getDefaultGain();
    }

    /**
     *  Initializes the PitchProcessor. Call before
     *  performing any other function.
     *
     *  @param pBuffer     a RingBuffer
     *  @param sampleRate  the sample rate
     *  @param gain        the gain value
     */
    public static void init(RingBuffer pBuffer,int sampleRate,double gain){

        //Set values.
        scale=gain;
        // A section must be longer than blockSize samples; for example, sampleRate 44100 gives 1470.
        blockSize=sampleRate/30;

        // Kept by reference, not copied. The section list made below starts empty, so calling init
        // again drops any queued audio.
        buffer=pBuffer;       //Set the buffer reference.

        //Create the section list.
        sections=new LinkedList();

        //Build the gain curve.
        setup();
    }

    /**
     *  Processes a block of data.
     */
    public static void feed(short[] data){
        // All complete sections are cut after the write; if the RingBuffer is full, the write
        // overwrites its oldest samples first.
        buffer.write(data);
        while(fillBuffer());
    }

    /**
     *  Copies data from the section queue to
     *  an array.
     *
     *  @param data    the destination array
     *  @param count   the number of whole sections to copy; if
     *  negative, one less than its magnitude, followed by part of the next section
     */
    private static void copyOut(short[] data,int count){

        //Declare variables.
        int i;
        int j;
        int k;
        short[] sectionData;

        //Check the count variable.
        if(count > 0){

            //Copy all of the section data
            //to the output array.
            k=0;
            // data must hold the total length of the removed sections; slots past k keep their old
            // values.
            for(j=0;j < count;j++){

                //Copy the array from the section
                //to the appropriate index.
                sectionData=((AudioSection)sections.removeFirst()).getSamples();
                for(i=0;i < sectionData.length;i++){
                    data[k]=sectionData[i];
                    k++;
                }
            }
        } else if(count < 0){

            //Copy the majority of the data
            //to the output array.
            count=count*-1;
            k=0;
            for(j=0;j < count-1;j++){

                //Copy the array from the section
                //to the appropriate index.
                sectionData=((AudioSection)sections.removeFirst()).getSamples();
                for(i=0;i < sectionData.length;i++){
                    data[k]=sectionData[i];
                    k++;
                }
            }

            //Split the last section and copy
            //the appropriate data to the output
            //array.
            sectionData=((AudioSection)sections.get(0)).split(data.length-k);
            for(i=0;i < sectionData.length;i++){
                data[k]=sectionData[i];
                k++;
            }
        }
    }

    /**
     *  Moves the next full section out of the ringbuffer.
     *  Returns true if a section was formed.
     */
    private static boolean fillBuffer(){

        //Declare variables.
        int i;
        // Zero counts as positive. The buffer must hold at least one sample, since get(0) throws
        // when it is empty.
        boolean lastPositive;
        boolean currentPositive;

        //Processing the ringbuffer.
        lastPositive=(buffer.get(0) < 0) ? false : true;
        for(i=1;i < buffer.size();i++){

            //Check if a full section can
            //be formed.
            currentPositive=(buffer.get(i) < 0) ? false : true;
            // Crossings at or before blockSize only flip lastPositive; the first one past it
            // closes a section.
            if(lastPositive != currentPositive){

                //Check if a section should
                //be formed.
                if(i > blockSize){

                    //Form the section and
                    //return here.
                    sections.add(new AudioSection(buffer.read(i)));
                    // read(i) takes samples 0 to i-1, so the sample after the crossing starts the
                    // next section; true lets feed loop again.
                    return(true);
                } else{

                    //Update the last positive
                    //flag.
                    lastPositive=(lastPositive) ? false : true;
                }
            }
        }

        // No crossing past blockSize: the samples stay buffered until more data arrives or flush
        // runs.
        return(false);
    }

    /**
     *  Fills the array with processed data if enough
     *  sections are available.
     *
     *  @return true if the array was filled
     */
    public static boolean tryRead(short[] data){

        //Declare variables.
        int sIndex;
        boolean result;

        //Find the appropriate section.
        sIndex=findSectionIndex(data.length);
        // 0 covers too few sections and too little queued data.
        if(sIndex==0){
            result=false;
        } else{

            //Apply the sections and return
            //a successful flag.
            applySections();
            // Gains were applied to every queued section first, so a partial section left behind
            // is already scaled.
            copyOut(data,sIndex);
            result=true;
        }

        return(result);
    }

    /**
     *  Applies section gains.
     */
    private static void applySections(){

        //Compute all section gains.
        computeGains();

        //Apply all section gains.
        applyGain();
    }

    /**
     *  Method used to finishing processing/playing
     *  audio. Moves the remaining samples into the
     *  given array.
     *
     *  @param data   the destination array
     */
    public static void flush(short[] data){

        //Declare variables
        int index;

        //If there are audio samples
        //left over.
        if(buffer.size() > 0){

            //Take the left over samples and apply a gain.
            //Finished as one section.
            sections.add(new AudioSection(buffer.read(buffer.size())));
        }

        //Apply all section gains.
        applySections();

        //Copy the data into the requested return array.
        index=sections.size();
        // Leftover samples formed one final section without waiting for a crossing. Passing the
        // section count empties the list; data must fit every queued sample, and with no sections
        // nothing is copied.
        copyOut(data,index);
    }

    /**
     *  Applies the computed gain to every section.
     */
    private static void applyGain(){
        // AudioSection.applyGain acts once per section, so sections kept from earlier reads are
        // not scaled twice.
        for(int i=0;i < sections.size();++i){
            ((AudioSection)sections.get(i)).applyGain();
        }
    }

    /**
     *  Computes the gain for every unprocessed section.
     */
    private static void computeGains(){

        //Declare variables.
        double peakInput;
        double peakOutput;
        double peakFactor;

        //Loop through all of the sections,
        //computing the appropriate gains.
        for(int i=0;i < sections.size();++i){
            // peakInput is the dB level of peak*scale/32768: peak 16384 with scale 1 gives about
            // -6.02. A silent section has peak 0 and gives negative infinity.
            if(!((AudioSection)sections.get(i)).isProcessed()){

                //Compute the peak values.
                peakInput=20.0*Math.log(((AudioSection)sections.get(i)).getPeak()*scale/32768.0)/Math.log(10.0);
                peakOutput=filter.evaluate(peakInput);
                // The curve's change in dB becomes a factor; the stored gain also carries scale
                // and level.
                peakFactor=filter.dbToLinear(peakOutput-peakInput);

                //Assign the computed gain.
                ((AudioSection)sections.get(i)).setGain(peakFactor*scale*level);
            }
        }
    }
}
