package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.shared.accessories.modules.AccessoryFile;

public final class CommandFactory {
    private VipaAccessoryIo connection;

    public CommandFactory(VipaAccessoryIo connection) {
        this.connection = connection;
    }

    public FileUploadHandler createFileUpload(AccessoryFile file, boolean ultimateUpdate, OperationListener listener) {
        return new FileUploadHandler(connection, file, ultimateUpdate, listener);
    }

    public FileHexReadHandler createStringRequest(String fileName, ResultListener<String> listener) {
        return new FileHexReadHandler(connection, fileName, listener);
    }

    public BinaryFileReadHandler createByteRequest(int arg, ResultListener<byte[]> listener) {
        return new BinaryFileReadHandler(connection, arg, listener);
    }

    public VipaReadBinaryHandler createLengthRequest(int arg, ResultListener<byte[]> listener) {
        return new VipaReadBinaryHandler(connection, arg, listener);
    }

    public VipaSelectFileHandler createPairRequest(String arg, ResultListener<VipaSelectFileHandler.SelectFileResult> listener) {
        return new VipaSelectFileHandler(connection, arg, listener);
    }

    public VipaRenameFileHandler createDoubleStringRequest(String arg, String arg2, OperationListener listener) {
        return new VipaRenameFileHandler(connection, arg, arg2, listener);
    }

    public ConnectionModeHandler createRequest(OperationListener listener) {
        return new ConnectionModeHandler(connection, listener);
    }
}
