/*
 * Extends the task record, so every node record also carries its task and schedule fields. It adds
 * the node's id, name, code, type, command type, command, arguments, state and note.
 */
package com.evriren.schedule.model;

public interface IScheduleTaskNodeData extends IScheduleTaskData {

	public static final String nodeId = "nodeId";
	public static final String nodeName = "nodeName";
	public static final String nodeCode = "nodeCode";
	public static final String nodeType = "nodeType";
	public static final String nodeCommandType = "nodeCommandType";
	public static final String nodeCommand = "nodeCommand";
	public static final String nodeArguments = "nodeArguments";
	public static final String nodeState = "nodeState";
	public static final String nodeNote = "nodeNote";

	String getNodeId();

	void setNodeId(String nodeId);

	String getNodeName();

	void setNodeName(String nodeName);

	String getNodeCode();

	void setNodeCode(String nodeCode);

	int getNodeType();

	void setNodeType(int nodeType);

	/**
	 * A code that CommandType.getType turns into an enum; unmatched codes give None, whose wrapper
	 * returns the command unchanged.
	 */
	int getNodeCommandType();

	void setNodeCommandType(int nodeCommandType);

	String getNodeCommand();

	void setNodeCommand(String nodeCommand);

	String getNodeArguments();

	void setNodeArguments(String nodeArguments);

	int getNodeState();

	void setNodeState(int nodeState);

	String getNodeNote();

	void setNodeNote(String nodeNote);

}
