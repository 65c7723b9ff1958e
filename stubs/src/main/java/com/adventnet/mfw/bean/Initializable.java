// Stand-in for the bean framework's initialisation hook (outside code).
package com.adventnet.mfw.bean;

import com.adventnet.persistence.DataObject;

public interface Initializable
{
	void initialize(DataObject beanConfiguration) throws Exception;
}
