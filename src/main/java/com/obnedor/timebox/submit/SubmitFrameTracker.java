/*
 * Singleton registry holding at most one reference to each of four submit-related frames, so
 * callers can reuse a frame that is already open or see that none is. Frames are stored through
 * the setters and cleared through nullMe, which picks the slot from the object's runtime type.
 */
package com.obnedor.timebox.submit;

import com.obnedor.timebox.FrameManager;

public class SubmitFrameTracker implements FrameManager
{
    private SubmitPrefsFrame        submitPrefsFrame       = null;
    private SubmitResultsFrame      submitResultsFrame     = null;
    private GetDescriptorsFrame     getDescriptorsFrame    = null;
    private SubmitDescriptorsFrame  submitDescriptorsFrame = null;
    /**
     * Created once when the class loads, so getInstance always returns this same object.
     */
    private static SubmitFrameTracker instance = new SubmitFrameTracker();

    private SubmitFrameTracker()
    {
    }

    public static SubmitFrameTracker getInstance()
    {
        return instance;
    }

    public void setSubmitPrefsFrame( SubmitPrefsFrame frame )
    {
        submitPrefsFrame = frame;
    }

    public SubmitPrefsFrame getSubmitPrefsFrame()
    {
        return submitPrefsFrame;
    }

    public void setSubmitResultsFrame( SubmitResultsFrame frame )
    {
        submitResultsFrame = frame;
    }

    public SubmitResultsFrame getSubmitResultsFrame()
    {
        return submitResultsFrame;
    }

    public void setGetDescriptorsFrame( GetDescriptorsFrame frame )
    {
        getDescriptorsFrame = frame;
    }

    public GetDescriptorsFrame getGetDescriptorsFrame()
    {
        return getDescriptorsFrame;
    }

    public void setSubmitDescriptorsFrame( SubmitDescriptorsFrame frame )
    {
        submitDescriptorsFrame = frame;
    }

    public SubmitDescriptorsFrame getSubmitDescriptorsFrame()
    {
        return submitDescriptorsFrame;
    }

    /**
     * Clears the slot that matches the argument's type, even if the stored frame is a different
     * instance; null or any other type leaves every slot unchanged.
     */
    public void nullMe( Object obj )
    {
        if( obj instanceof SubmitPrefsFrame )
        {
            submitPrefsFrame = null;
        }
        else if(  obj instanceof SubmitResultsFrame )
        {
            submitResultsFrame = null;
        }
        else if(  obj instanceof GetDescriptorsFrame )
        {
            getDescriptorsFrame = null;
        }
        else if(  obj instanceof SubmitDescriptorsFrame )
        {
            submitDescriptorsFrame = null;
        }
    }
}
