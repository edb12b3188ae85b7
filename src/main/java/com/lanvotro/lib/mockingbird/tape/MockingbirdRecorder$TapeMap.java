package com.lanvotro.lib.mockingbird.tape;

import java.util.Map;

abstract class MockingbirdRecorder$TapeMap
{

    public Tape find(Object mock)
    {
        return mock != null && getMap() != null && getMap().size() != 0 ? findTape(mock) : null;
    }

    protected Tape findTape(Object mock)
    {
        return (Tape)getMap().get(mock);
    }

    protected abstract Map getMap();

    public void clear()
    {
        if(getMap() != null)
            getMap().clear();
    }

    private MockingbirdRecorder$TapeMap()
    {
    }

    MockingbirdRecorder$TapeMap(MockingbirdRecorder$1 ignored)
    {
        this();
    }

}
