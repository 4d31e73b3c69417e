package com.tortatec.perfectvocal.audio;

import lombok.Lombok;

/**
 * @file   RingBuffer.java
 * @brief  Circular FIFO buffer of 16-bit samples.
 */


/**
 *  This class contains all of the methods needed to
 *  manipulate a RingBuffer.
 */
public class RingBuffer{

    /**
     * head is the oldest sample and count samples follow it, wrapping past the array end; capacity
     * must be above 0 for index().
     */
    private int capacity;   // size of the array
    private short[] data;   // data array
    private int count;      // number of elements in the queue
    private int head;       // index of initial element of queue

    /**
     *  Main constructor for the class. This method
     *  initializes the queue and setups the necessary
     *  information.
     *
     *  @param  pCapacity   the size of the array
     */
    public RingBuffer(int pCapacity){

        //Set values.
        capacity=pCapacity;
        data=new short[pCapacity];

        count=0;
        head=0;
    }

    /**
     *  Determines the index corresponding
     *  to the provide element index.
     *
     *  @param i   the element index
     *
     *  @return the corresponding array index
     */
    private int index(int i){
        // Example: capacity 8, head 6 and i 3 give array slot 1.
        return((head+i) % capacity);
    }

    /**
     *  Returns the current number of items
     *  in the queue.
     *
     *  @return the number of items in the queue
     */
    public int size(){
        return(count);
    }

    /**
     *  Returns the specified item in the
     *  queue, looking at the element index.
     *
     *  @return the item specified
     *
     *  @throws Exception if the index is out of bounds
     */
    public short get(int index){

        //Declare variables.
        short result;

        try{

            //Check the index in bounds.
            if(index >= 0 && index < count){

                //Read the element at its array position.
                result=data[index(index)];
            } else{
                throw(new Exception("RingBuffer/Get - out of bounds"));
            }

        } catch(Throwable e){
            // Rethrows the checked Exception unchecked, so callers need no throws clause.
            throw Lombok.sneakyThrow(e);
        }

        return(result);
    }

    /**
     *  Writes data to the buffer in a sequential
     *  order. Will overwrite old data if needed.
     *
     *  @param pData   the array of data to write
     */
    public void write(short[] pData){

        //Declare variables.
        int i;
        int j;

        //Check if the buffer is full.
        if(isFull()){

            //Perform the transfer handling
            //overflow correctly.
            for(i=0;i < pData.length;i++){
                // Full: each sample replaces the oldest at head and head advances; count stays at
                // capacity.
                data[this.head]=pData[i];
                this.head=(this.head+1) % capacity;
            }
        } else{

            //Copy as much as we can.
            j=Math.min(capacity-count,pData.length);
            // Example: capacity 4, count 3, writing 3 samples appends one, then overwrites the two
            // oldest, moving head by 2.
            for(i=0;i < j;i++){
                data[index(this.count)]=pData[i];
                this.count=this.count+1;
            }

            //Write the array, adjusting the ring
            //buffer as necessary.
            for(;i < pData.length;i++){
                // The buffer is now full, so head is the oldest slot and gets overwritten.
                data[this.head]=pData[i];
                this.head=(this.head+1) % capacity;
            }
        }
    }

    /**
     *  Returns a flag indicating whether the
     *  buffer is full.
     *
     *  @return a flag indicating if the buffer is full
     */
    public boolean isFull(){
        return(count==capacity);
    }

    /**
     *  Reads data from the buffer in a sequential
     *  order. Will shift the index accordingly.
     *
     *  @return the array of data
     *
     *  @param length   the length of the array
     */
    public short[] read(int length){

        //Declare variables.
        int i;
        short[] result;

        //Create the result data array.
        result=new short[length];
        // Asking for more than count throws from get before count or head change; length 0 returns
        // an empty array.
        for(i=0;i < result.length;i++){
            result[i]=get(i);
        }

        //Adjust the counter and ring buffer.
        this.count-=result.length;
        this.head+=result.length;
        // One subtraction suffices, since head is below capacity and length is at most count,
        // which is at most capacity.
        if(this.head >= this.capacity){
            this.head-=this.capacity;
        }

        return(result);
    }
}
