package com.lanvotro.lib.mockingbird.tape;

class ValueRecord {



    /**

     * The recorded value

     */

    Object value;

    

}
